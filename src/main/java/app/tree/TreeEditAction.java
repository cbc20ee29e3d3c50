package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Adds the node picked in a {@link ToggleTree} to the tree's choice. */
class TreeEditAction extends AbstractAction {
    private final TreeMouseHandler owner;

    TreeEditAction(TreeMouseHandler owner) {
        this.owner = owner;
        TextUtil.setActionName(this, "Add");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TreeNode5 item = TreeMouseHandler.pickedOf(owner);
        // With no picked node the action does nothing.
        if (item != null) {
            TreeMouseHandler.treeOf(owner).addItem(item);
            // The tree is told only after the item joined its choice, so it redraws with the new
            // item.
            TreeMouseHandler.treeOf(owner).treeDidChange();
        }
    }
}
