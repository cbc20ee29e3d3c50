/*
 * Keeps a named set of NodeGroup members from a ModuleTree and caches its text form; setMembership
 * and resetMembers change the set and clear the cache, and freeze blocks only setMembership.
 */
package app.tree;

import java.util.HashSet;
import java.util.Set;

public class AccessGroup
{
	private static int instanceCount = 0;

	private final ModuleTree owner;
	private String name;
	private Set<NodeGroup> members;
	private Set<NodeGroup> explicitMembers;
	private String cachedText;
	private boolean frozen;

	// Helper per le etichette
	private static final String[] labels = {
		"".intern(), 
		"".intern(), 
		"".intern()
	};

	public AccessGroup(ModuleTree nodes, String name)
	{
		members = new HashSet<>();
		explicitMembers = new HashSet<>();
		instanceCount++;
		this.owner = nodes;
		this.name = name;
	}

	void freeze()
	{
		this.frozen = true;
	}

	public String getName() { return name; }

	public String describe(boolean editObjectName)
	{
		return editObjectName ? labels[1]+instanceCount : name;
	}
	
	/**
	 * A frozen group returns before checked is unboxed. When checked is true but the global flag
	 * is zero, the add is undone, so the node ends up removed.
	 */
	public void setMembership(NodeGroup node, Boolean checked)
	{
		boolean globalFlag = NodeGroup.getGlobalFlag() != 0;
		boolean globalSetterFlag = globalFlag;
		if(frozen) return;
		if(checked)
		{
			this.members.add(node);
			if(!globalSetterFlag)
				this.members.remove(node);
		}
		else
		{
			this.members.remove(node);
		}
		this.cachedText = null;
	}

	public void resetMembers()
	{
		members.clear();
		members.addAll(owner.flatten());
		cachedText = null;
	}

	public boolean hasMember(NodeGroup e)
	{
		return this.members.contains(e);
	}
	
	@Override
	public String toString()
	{
		boolean toStringFlag = NodeGroup.getInverseFlag() != 0;
		boolean memberListingFlag = toStringFlag;
		if(cachedText == null)
		{
			boolean moreThanOne = false;
			StringBuilder sb = new StringBuilder();
			sb.append(this.name);
			sb.append(labels[2]);
			// Scanning flatten rather than the hash set gives tree order: members A and C of
			// flatten [A, B, C] give name, labels[2], A, labels[0], C. A nonzero inverse flag
			// stops at the first node, which leaves only name and labels[2].
			for(NodeGroup e : owner.flatten())
			{
				if(memberListingFlag)
					break;
				
				if(this.members.contains(e))
				{
					if(moreThanOne)
						sb.append(labels[0]);
					sb.append(e.getName());
					moreThanOne = true;
				}

				if(memberListingFlag)
					break;
			}
			sb.append("");

			cachedText = sb.toString();
		}

		return cachedText;
	}
}
