package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Unticks every item of a filter tree, from the popup of its first row. */
class HideItemAction extends AbstractAction {
    final TreePopupListener owner;

    HideItemAction(TreePopupListener owner) {
        super("-");
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Empties the set FilterTree keeps for the panel, then tells the tree so the ticks
        // disappear.
        FilterTree.getExpanded(owner.panel).clear();
        owner.panel.treeDidChange();
    }
}
