package app.tree;

import javax.swing.tree.TreeNode;

/** The view of a workspace window that shows the chosen zones through the chosen filter. */
interface Table {
    /** Shows the zones again, for the workspace's revision. */
    void refresh(TreeNode[] zones, Filter filter, int revision);
}
