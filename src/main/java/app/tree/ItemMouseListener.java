package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** A double click on an entry of a tree of items shows the help of the item (HelpViewer). */
class ItemMouseListener extends MouseAdapter {
    private final JTree tree;

    ItemMouseListener(JTree tree) {
        this.tree = tree;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // Single and triple clicks are left to the tree.
        if (event.getClickCount() != 2) {
            return;
        }
        TreePath path = this.tree.getPathForLocation(event.getX(), event.getY());
        // A click off any row, or on a node that is not a DefaultMutableTreeNode, shows nothing.
        if (path == null || !(path.getLastPathComponent() instanceof DefaultMutableTreeNode)) {
            return;
        }
        Object item = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        // The user object itself goes to HelpViewer, whatever its type.
        HelpViewer.showTopic(item, this.tree.getGraphicsConfiguration());
    }
}
