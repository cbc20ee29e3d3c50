/*
 * Node of the collector's forest. It wraps a TreeNode2 with an optional payload table, a depth
 * filled in by a recursive pass, and a child list. Equality and hashing delegate to the wrapped
 * item.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

class TreeNode3 {
	final TreeNode2 item;
	Object payload;
	int depth;
	List<TreeNode3> children;

	private TreeNode3(TreeNode2 item) {
		this.item = item;
		this.children = new ArrayList<TreeNode3>();
	}

	/**
	 * Gives this node the depth and each level below one more, e.g. 0 at a root, 1 for its
	 * children, 2 for grandchildren.
	 */
	private void setDepth(int depth) {
        this.depth = depth;
        if (this.children == null)
            return;
        for (TreeNode3 child : this.children)
        	child.setDepth(depth + 1);
    }

	@Override
	public int hashCode() {
		return item.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other == null || getClass() != other.getClass())
			return false;
		TreeNode3 that = (TreeNode3)other;
		return item.equals(that.item);
	}

	/**
	 * The package-level constructor takes an AccessMarker3 it ignores; payload starts null and
	 * depth 0.
	 */
	TreeNode3(TreeNode2 item, AccessMarker3 marker) {
		this(item);
	}

	static void setDepth(TreeNode3 node, int index) {
	    node.setDepth(index);
	}
}
