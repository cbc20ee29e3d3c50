/*
 * Turns a tree selection into the panel's chosen tab, then empties the tree's selection so that
 * the chosen tab shows only through its radio button.
 */
package app.tree;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Takes a click on a tab of a ParseTreePanel as the tab chosen; the tree's selection is cleared again. */
class TabSelectionListener implements TreeSelectionListener {
    private final ParseTreePanel owner;

    TabSelectionListener(ParseTreePanel owner, ListenerTag tag) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        TreePath path = e.getNewLeadSelectionPath();
        // Clearing the selection below fires this listener again with no new lead path, and
        // returning here ends that second call.
        if (path == null) {
            return;
        }
        Object item = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        if (item instanceof Tab) {
            ParseTreePanel.setSelectedOf(owner, (Tab) item);
        }
        JTree tree = ParseTreePanel.getTree(owner);
        tree.removeSelectionPaths(tree.getSelectionPaths());
        tree.repaint();
    }
}
