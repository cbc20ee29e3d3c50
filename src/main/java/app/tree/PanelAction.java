/*
 * Action labelled with a minus sign that removes each selected entry of a ListPanel from its
 * model.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Removes the selected entries of a ListPanel.
 */
class PanelAction extends AbstractAction {
    private final ListPanel owner;

    PanelAction(ListPanel owner, Object token) {
        super("\u2212");
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Entries are removed by value, one at a time.
        for (Object entry : owner.getSelectedEntries()) {
            owner.getModel().removeElement(entry);
        }
    }
}
