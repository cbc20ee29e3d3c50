/*
 * Sorts the child nodes of the clicked row by the text of their keys, then has the tree and the
 * owner show the new order.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/** The item menu of a document's rows (see TableRowMouseHandler): puts the rows below the item in their keys' order. */
class SortMenuItem extends JMenuItem {
    SortMenuItem(TableRowMouseHandler handler) {
        addActionListener(event -> {
            JTree tree = ColumnInfoSource.getSelectionHandler(handler.owner);
            // getPathForRow gives null for a row that is not shown, and the action then does
            // nothing.
            TreePath path = tree.getPathForRow(TableRowMouseHandler.getRow(handler));
            if (path == null) {
                return;
            }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            List<DefaultMutableTreeNode> children = new ArrayList<>();
            // The children are copied into a list because DefaultMutableTreeNode offers no way to
            // sort its children in place.
            for (int i = 0; i < node.getChildCount(); i++) {
                children.add((DefaultMutableTreeNode) node.getChildAt(i));
            }
            // The key is a TreeNode2's getKey, else the user object itself, passed through
            // String.valueOf; null becomes "null" and numbers compare as text, so 10 sorts before
            // 9.
            children.sort(Comparator.comparing(child -> String.valueOf(child.getUserObject() instanceof TreeNode2
                    ? ((TreeNode2) child.getUserObject()).getKey() : child.getUserObject())));
            // Removing all the children and adding them back in list order stores the sorted order
            // in the node.
            node.removeAllChildren();
            for (DefaultMutableTreeNode child : children) {
                node.add(child);
            }
            ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
            handler.owner.reload();
        });
    }
}
