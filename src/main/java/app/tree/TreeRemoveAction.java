/*
 * Popup-menu action that removes the node picked through a TreeMouseHandler from its ToggleTree,
 * then calls the tree's treeDidChange.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Drops the node picked in a {@link ToggleTree} from the tree's choice. */
class TreeRemoveAction extends AbstractAction {
    private final TreeMouseHandler owner;

    TreeRemoveAction(TreeMouseHandler owner) {
        this.owner = owner;
        TextUtil.setActionName(this, "Remove");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The picked node is read when the action runs, not when it is built.
        TreeNode5 item = TreeMouseHandler.pickedOf(owner);
        // With nothing picked, the tree is left untouched.
        if (item != null) {
            TreeMouseHandler.treeOf(owner).removeItem(item);
            TreeMouseHandler.treeOf(owner).treeDidChange();
        }
    }
}
