/*
 * Computes insertion points next to a node in a Swing tree as a parent node plus child index,
 * returning null when no such point exists because the node is a root or a needed sibling is
 * missing.
 */
package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;

public class TreeNavigator {

	public static TreePosition previousPosition(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
		if (parent == null) {
			return null;
		}
		int idx = parent.getIndex(node);
		// Index 2 gives (parent, 1); at index 0 the search moves on to the parent's previous
		// sibling.
		if (idx > 0) {
			return new TreePosition(parent, idx - 1, null);
		}
		DefaultMutableTreeNode preSibling = parent.getPreviousSibling();
		if (preSibling == null) {
			return null;
		}
		// The index equals the child count, so the position is after the last child, e.g. 3 for a
		// sibling with three children.
		return new TreePosition(preSibling, preSibling.getChildCount(), null);
	}

	public static TreePosition nextPosition(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
		if (parent == null) {
			return null;
		}
		int idx = parent.getIndex(node);
		if (idx < parent.getChildCount() - 1) {
			return new TreePosition(parent, idx + 1, null);
		}
		DefaultMutableTreeNode nextSibling = parent.getNextSibling();
		if (nextSibling == null) {
			return null;
		}
		return new TreePosition(nextSibling, 0, null);
	}

	/**
	 * Slot right after the parent inside the grandparent; a parent at index 2 gives index 3.
	 */
	public static TreePosition parentNextPosition(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
		if (parent == null) {
			return null;
		}
		DefaultMutableTreeNode parentParent = (DefaultMutableTreeNode) parent.getParent();
		if (parentParent == null) {
			return null;
		}
		int idx = parentParent.getIndex(parent);
		return new TreePosition(parentParent, idx + 1, null);
	}

	public static TreePosition previousSiblingEnd(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode preSibling = node.getPreviousSibling();
		if (preSibling == null) {
			return null;
		}
		return new TreePosition(preSibling, preSibling.getChildCount(), null);
	}

}
