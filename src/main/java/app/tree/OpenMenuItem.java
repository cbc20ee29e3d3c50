/*
 * Menu item that expands the whole subtree under the clicked row of the tree that handles
 * selection, so every row below it is shown.
 */
package app.tree;

import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** The item menu of a document's rows (see TableRowMouseHandler): opens every row below the item's. */
class OpenMenuItem extends JMenuItem {
    OpenMenuItem(TableRowMouseHandler handler) {
        addActionListener(event -> {
            JTree tree = ColumnInfoSource.getSelectionHandler(handler.owner);
            // A row outside the tree gives no path, and then nothing happens.
            TreePath path = tree.getPathForRow(TableRowMouseHandler.getRow(handler));
            if (path == null) {
                return;
            }
            // The enumeration starts at the clicked node itself and visits parents before their
            // children; leaves are skipped because they have nothing to expand.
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
