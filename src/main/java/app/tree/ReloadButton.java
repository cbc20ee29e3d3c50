/*
 * Cancel action for DocViewerDialog, shown with the cancel icon. Pressing it passes the dialog to
 * DocViewerDialog.cancelFromListener, which does the closing.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Closes DocViewerDialog and drops the answers changed in it. */
class ReloadButton extends AbstractAction {
    private final DocViewerDialog owner;

    ReloadButton(DocViewerDialog owner) {
        this.owner = owner;
        putValue(SMALL_ICON, IconCatalog.getCancelIcon());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DocViewerDialog.cancelFromListener(owner);
    }
}
