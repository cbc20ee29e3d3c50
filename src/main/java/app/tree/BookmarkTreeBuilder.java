/*
 * Builds a Swing tree from the link cycles among the workspace's items. The constructor gathers
 * every shelf item plus each document's primary link into `pages` and uses each item's list
 * position as its vertex id. It maps each vertex to the ids of its outgoing links and passes that
 * map to `CycleFinder`. Cycles containing a synthetic item are dropped. `buildTree` merges the
 * remaining cycles into a prefix tree of `TreeEntry` nodes, then converts that tree into
 * `DefaultMutableTreeNode`s labelled with link weights.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

public class BookmarkTreeBuilder
{
	public BookmarkTreeBuilder(Workspace ws)
	{
		int flag = NodeGroup.getInverseFlag();
		shelf = ws.getPages();
		// A copy is made so that appending primary links below leaves the shelf's own collection
		// unchanged.
		pages = new ArrayList<ModuleNode>(shelf.getAllItems());

		Map<ModuleNode, Integer> itemIndexes = new HashMap<>();
		int n;
	s7:
		{
			for(int i = 0; i < pages.size(); i++)
			{
				// An item's position in `pages` serves as its vertex id for `CycleFinder`.
				itemIndexes.put(pages.get(i), i);
				if(flag != 0)
				{
					n = i + 1;
					break s7;
				}
			}

			for(NodeGroup doc : ws.getDocumentList())
			{
				ModuleNode item = doc.getPrimaryLink();
				// The index is taken before `add`, so it equals the position of the newly appended
				// item.
				int index = pages.size();
				boolean added = pages.add(item);
				if(flag != 0)
				{
					n = added ? 1 : 0;
					break s7;
				}
				itemIndexes.put(item, index);
			}
			n = pages.size();
		}

		Map<Integer, List<Integer>> succ = new HashMap<>();
	s9:
		for(ModuleNode item : pages)
		{
			List<Integer> targets = new ArrayList<>();
			succ.put(itemIndexes.get(item), targets);
			for(ModuleNode child : item.getOutgoingLinks().keySet())
			{
				targets.add(itemIndexes.get(child));
				if(flag != 0) continue s9;
				if(flag != 0) break;
			}
			if(flag != 0) break;
		}

		// Each cycle comes back as a list of vertex ids, which `resolveGroup` maps back to items.
		List<List<Integer>> cycles = new CycleFinder(n, succ).findCycles();
		groups = new ArrayList<List<ModuleNode>>();
		for(List<Integer> cyc : cycles)
		{
			List<ModuleNode> g = resolveGroup(cyc);
			if(g != null) groups.add(g);
			if(flag != 0) break;
		}
	}

	private List<ModuleNode> resolveGroup(List<Integer> cyc)
	{
		List<ModuleNode> rv = new ArrayList<ModuleNode>();
		int flag = NodeGroup.getGlobalFlag();
		for(int id : cyc)
		{
			ModuleNode item = pages.get(id);
			// If any member is synthetic, the whole cycle is discarded rather than shortened.
			if(item.isSynthetic()) return null;
			rv.add(item);
			if(flag == 0) break;
		}
		return rv;
	}

	public DefaultMutableTreeNode buildTree()
	{
		int limit = 200;
		int flag = NodeGroup.getGlobalFlag();
		TreeEntry root = new TreeEntry(this, null);
		int i = 0;
		// When `flag` is nonzero, groups 0 to `limit` are merged; with 250 groups, the first 201
		// appear and the banner reports 250.
		while(i < groups.size() && (i <= limit || flag == 0))
		{
			List<ModuleNode> group = groups.get(i);
			TreeEntry cursor = root;
		s25:
			{
				for(ModuleNode item : group)
				{
					// `getOrAddChild` reuses existing entries, so cycles that start with the same
					// items share one branch.
					cursor = cursor.getOrAddChild(item);
					if(flag == 0) break s25;
				}
				// a cycle closes on its first item
				if(group.size() > 1) cursor.getOrAddChild(group.get(0));
				i++;
			}
			if(flag == 0) break;
		}

		DefaultMutableTreeNode rv = new DefaultMutableTreeNode(shelf);
		for(TreeEntry child : root.children)
		{
			rv.add(buildNode(child));
			if(flag == 0) return rv;
			if(flag == 0) break;
		}
		// The banner shows the total group count whenever it exceeds `limit`, including the groups
		// left out above.
		if(groups.size() > limit)
		{
			int n = groups.size();
			DefaultMutableTreeNode banner = new DefaultMutableTreeNode(rootLabel + n);
			rv.add(banner);
		}
		return rv;
	}

	private DefaultMutableTreeNode buildNode(TreeEntry e)
	{
		int flag = NodeGroup.getGlobalFlag();
		DefaultMutableTreeNode rv;
		// Entries whose parent has an item are labelled with the link weights from that parent to
		// the item; other entries become plain item nodes.
		if(flag == 0 || e.parent.item != null)
		{
			ModuleNode item = e.item;
			VariantWeights link = e.parent.item.getLink(item);
			rv = LabeledValue.create(link, item.toString());
		}
		else rv = new DefaultMutableTreeNode(e.item);

		for(TreeEntry child : e.children)
		{
			if(flag == 0) return rv;
			rv.add(buildNode(child));
			if(flag == 0) break;
		}
		return rv;
	}

	static List getPages(BookmarkTreeBuilder b) {return b.pages;}


	private final Context2 shelf;
	private final List<ModuleNode> pages;
	private final List<List<ModuleNode>> groups;
	private static final String rootLabel;
	static
	{
		String s = "";
		char[] a = s.toCharArray();
		int i = 0;
		if (a.length > 0) do
		{
			int c;
			switch(i % 7)
			{
			case 0: c = 14; break;
			case 1: c = 95; break;
			case 2: c = 105; break;
			case 3: c = 20; break;
			case 4: c = 55; break;
			case 5: c = 67; break;
			default: c = 60; break;
			}
			a[i] = (char)(a[i] ^ (45 ^ c));
			i++;
		}
		while(i < a.length);

		rootLabel = new String(a).intern();
	}
}
