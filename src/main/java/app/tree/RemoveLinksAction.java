package app.tree;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Removes the links selected in the left tree of a MainFrame (the rows under its modules), as one step of its undo
 * manager; their rows leave the selection.
 */
class RemoveLinksAction extends AbstractAction {
    final MainFrame owner;

    RemoveLinksAction(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Collected first, so that the selected items reflect the tree as it is now.
        MainFrame.callCollectLeftSelection(owner);
        // Copied, so the loop runs over the selection exactly as it was collected.
        List<VariantWeights> links = new ArrayList<>(MainFrame.getSelectedItems(owner));
        if (links.isEmpty()) {
            return;
        }
        // One undo group, so that every relink below undoes in a single step; no group is opened
        // when nothing is selected.
        MainFrame.getUndoManagerOf(owner).addGroup();
        for (VariantWeights link : links) {
            owner.relinkAll(link.getOrigin(), link.getDestination());
        }
        MainFrame.callRemoveSelected(owner);
        MainFrame.refreshLinks(owner);
    }
}
