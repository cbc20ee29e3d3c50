/*
 * Empties the dialog's set of picked records in place, then repaints its tree so that every row is
 * drawn unpicked.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Drops every record that a SelectionDialog has picked. */
class SelectNoneAction extends AbstractAction {
    private final SelectionDialog owner;

    SelectNoneAction(SelectionDialog owner) {
        this.owner = owner;
        TextUtil.setActionName(this, "Select none");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SelectionDialog.getSelected(owner).clear();
        // Clearing the set sends no event to the tree, so without this repaint the old picks would
        // stay drawn.
        SelectionDialog.getTree(owner).repaint();
    }
}
