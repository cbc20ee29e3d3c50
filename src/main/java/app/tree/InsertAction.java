/*
 * Asks the user for a name and inserts a node of that name under the TreePanel2's selected node.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Inserts a node, named by the user, under the selected node of a TreePanel2.
 */
class InsertAction extends AbstractAction {
    private final TreePanel2 owner;

    InsertAction(TreePanel2 owner, Object token) {
        super("+");
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DefaultMutableTreeNode parent = owner.getSelectedNode();
        // With nothing selected there is no parent, so no dialog is shown.
        if (parent == null) {
            return;
        }
        String name = JOptionPane.showInputDialog(owner, null);
        // Cancel gives null and a blank name is dropped; "  a " inserts a node named "a".
        if (name != null && !name.trim().isEmpty()) {
            owner.insert(parent, new DefaultMutableTreeNode(name.trim()));
        }
    }
}
