/*
 * Holds a Workspace's named AccessGroups in list order, plus a frozen wildcard group "*" kept
 * outside that list, so findGroup never returns it. It offers lookup by name, replacement, removal
 * of a node from every group, and XML output of the group names.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

public class GroupRegistry
{
	private final Workspace owner;
	private List<AccessGroup> groups;
	private AccessGroup wildcardGroup;
	private List<AccessGroup> extraGroups;
	
	GroupRegistry(Workspace dia)
	{
		groups = new ArrayList<>();
		owner = dia;
		extraGroups = new ArrayList<>();
	}
	
	public AccessGroup obtainWildcard()
	{
		// The wildcard is built once and frozen, but each call refills its members from the
		// documents tree captured at its creation, so it tracks that tree's current nodes.
		if(wildcardGroup == null)
		{
			ModuleTree documents = owner.getDocuments();
			
			wildcardGroup = new AccessGroup(documents, "*");
			wildcardGroup.freeze();
		}
		
		wildcardGroup.resetMembers();
		return wildcardGroup;
	}
	
	public List<AccessGroup> getGroups() { return groups; }

	public AccessGroup findGroup(String name)
	{
		boolean groupsLoopFlag = NodeGroup.getInverseFlag() != 0;
		boolean skipFirst = groupsLoopFlag;
		for(AccessGroup g : groups)
		{
			if(g.getName().equals(name))
				return g;

			if(skipFirst) break;
		}
		return null;
	}

	public void replaceGroup(AccessGroup r)
	{
		// Every group sharing r's name is removed and r is appended, so it lands last. With the
		// global flag zero, a non-empty list makes the method return before anything changes.
		List<AccessGroup> toRemove = new ArrayList<>();
		boolean globalFlag = NodeGroup.getGlobalFlag() != 0;

		boolean removalFlag = globalFlag;
		for(AccessGroup g : groups)
		{
			boolean sameName = g.getName().equals(r.getName());
			if(!removalFlag) return;
			if(sameName)
				toRemove.add(g);
			if(!removalFlag) break;
		}

		groups.removeAll(toRemove);
		groups.add(r);
	}

	public void removeMemberFromAll(NodeGroup e)
	{
		boolean removeFlag = NodeGroup.getInverseFlag() != 0;
		boolean groupsLoopFlag = removeFlag;
		for(AccessGroup g : groups)
		{
			g.setMembership(e, false);
			if(groupsLoopFlag) break;
		}
	}

	/** Writes the name of each group; anonymous names when compact. */
	public void writeTo(CompactXmlWriter writer, boolean compact)
	{
		for(AccessGroup g : groups)
		{
			writer.name("group");
			writer.stringProperty("name", g.describe(compact));
			writer.beginObject();
		}
	}
}
