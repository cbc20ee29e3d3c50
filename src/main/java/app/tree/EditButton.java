package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Keeps the answers changed in DocViewerDialog and closes it. */
class EditButton extends AbstractAction {
    private final DocViewerDialog owner;

    EditButton(DocViewerDialog owner) {
        this.owner = owner;
        putValue(SMALL_ICON, IconCatalog.getOkIcon());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Closes through the dialog's own listener path, which keeps the changed answers.
        DocViewerDialog.closeFromListener(owner);
    }
}
