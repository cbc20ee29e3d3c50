/*
 * Adds a menu entry that expands the catalogue view's tree below the row the popup was opened on.
 */
package app.tree;

import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** The entry menu of a catalogue's view (see TablePopupHandler): opens every row below the entry's. */
class FirstMenuItem extends JMenuItem {
    FirstMenuItem(TablePopupHandler handler) {
        addActionListener(event -> {
            JTree tree = BrowserPanel.getSelectionHandler(handler.view);
            TreePath path = tree.getPathForRow(TablePopupHandler.getRow(handler));
            // A row with no path in the tree leaves the entry doing nothing.
            if (path == null) {
                return;
            }
            // The breadth-first walk starts at the entry's own node, so that node is expanded too,
            // and each parent comes before its children; leaves are skipped because they have
            // nothing to open.
            Enumeration<?> below = ((DefaultMutableTreeNode) path.getLastPathComponent()).breadthFirstEnumeration();
            while (below.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) below.nextElement();
                if (!node.isLeaf()) {
                    tree.expandPath(new TreePath(node.getPath()));
                }
            }
        });
    }
}
