/*
 * Turns a click on a group into the HierarchyTreePanel's chosen group, then clears the tree's
 * selection so that only the chosen group stands out. Clicks on other nodes, such as the root,
 * choose nothing but are still cleared.
 */
package app.tree;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Takes a click on a group of a HierarchyTreePanel as the group chosen; the tree's selection is cleared again. */
class HierarchySelectionListener implements TreeSelectionListener {
    private final HierarchyTreePanel owner;

    HierarchySelectionListener(HierarchyTreePanel owner, ListenerTag tag) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        TreePath path = e.getNewLeadSelectionPath();
        // Clearing the selection below fires this listener again with no lead path, and this
        // return ends that call.
        if (path == null) {
            return;
        }
        Object item = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        if (item instanceof NodeGroup) {
            HierarchyTreePanel.setSelected(owner, (NodeGroup) item);
        }
        JTree tree = HierarchyTreePanel.treeOf(owner);
        tree.removeSelectionPaths(tree.getSelectionPaths());
        tree.repaint();
    }
}
