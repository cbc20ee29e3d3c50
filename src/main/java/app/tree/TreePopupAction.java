package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The entry of the left tree's popup menu in a MainFrame: shows the tree anew with its rows as open as they were. */
class TreePopupAction extends AbstractAction {
    final MainFrame owner;

    TreePopupAction(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The action keeps no state of its own. How rows stay open is up to reloadLeftTree.
        owner.reloadLeftTree();
    }
}
