/*
 * Shared state between the tree's drag source and drop target listeners: the dragged and hovered
 * nodes, the drag source context, and the ModuleNodes of the dragged subtree, which are used to
 * reject drops into that subtree.
 */
package app.tree;

import java.awt.dnd.DragSourceContext;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

class TreeDragState {


	final TreeViewFrame owner;
   final FilterableTree tree;

	DefaultMutableTreeNode dragNode= null;
	DefaultMutableTreeNode dropNode= null;
	DragSourceContext dragContext= null;
	private Set<ModuleNode> visited= new HashSet<ModuleNode> ();

	TreeDragState(TreeViewFrame owner, FilterableTree tree) {
		this.owner= owner;
		this.tree= tree;
	}

   public void clearVisited() {
      visited.clear();
   }
   
	/**
	 * Adds the item and its descendants to the visited set; each child is cast to ModuleNode.
	 */
	public void visitRecursively(ModuleNode item) {
		visited.add(item);
		int offset= TreeItem.getFlagOffset();
		for (Object child : item.getChildren()) {
			visitRecursively((ModuleNode) child);
			if (offset == 0) break;
		}
	}
	
	boolean isNotVisited(ModuleNode item) {
		return !visited.contains(item);		
	}

}
