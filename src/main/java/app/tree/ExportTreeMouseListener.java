/*
 * Clicking an item in ExportDialog2's left tree maps the node under the pointer to a FlagSnapshot
 * through callCellOf. It then replaces the right tree's selection with every TypeInfo node for
 * which the dialog's ModifierRegistry reports a modifier for that item's owner and key.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** A click on an item of ExportDialog2's module tree selects, in its group tree, the groups that the item has. */
class ExportTreeMouseListener extends MouseAdapter {
    private final ExportDialog2 owner;

    ExportTreeMouseListener(ExportDialog2 owner, AccessTag tag) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        TreePath path = ExportDialog2.getLeftTree(owner).getPathForLocation(e.getX(), e.getY());
        // A click on empty space has no path; nothing changes and the current selection stays.
        if (path == null) {
            return;
        }
        FlagSnapshot item = ExportDialog2.callCellOf(owner, ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject());
        // Nodes with no snapshot also leave the selection untouched.
        if (item == null) {
            return;
        }
        FilterableTree groups = ExportDialog2.getRightTree(owner);
        // Cleared first, so only matching groups end up selected, and none if nothing matches.
        groups.clearSelection();
        ModifierRegistry logic = ExportDialog2.getLogic(owner);
        // The preorder walk visits the root and every descendant, so groups at any depth count;
        // nodes whose user object is not a TypeInfo are skipped.
        Enumeration nodes = ((DefaultMutableTreeNode) groups.getModel().getRoot()).preorderEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (node.getUserObject() instanceof TypeInfo
                    && logic.hasItemModifier(item.getOwner(), item.getKey(), (TypeInfo) node.getUserObject())) {
                TreePath found = new TreePath(node.getPath());
                groups.addSelectionPath(found);
                // Each match is scrolled to in turn, so with several matches the last one in
                // preorder is left in view.
                groups.scrollPathToVisible(found);
            }
        }
    }
}
