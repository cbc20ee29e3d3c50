package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Removes the selected node of a TreePanel2, with all under it; the root stays.
 */
class RemoveAction extends AbstractAction {
    private final TreePanel2 owner;

    RemoveAction(TreePanel2 owner, Object token) {
        // The label is the minus sign U+2212.
        super("\u2212");
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DefaultMutableTreeNode node = owner.getSelectedNode();
        // With nothing selected this does nothing; a node without a parent is the root, and it is
        // never removed.
        if (node != null && node.getParent() != null) {
            owner.remove(node);
        }
    }
}
