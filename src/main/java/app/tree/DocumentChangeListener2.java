package app.tree;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listens for document changes in the settings name and path fields.
 */
class DocumentChangeListener2 implements DocumentListener {

    final SettingsDialog dialog;

    /**
     * Create a document listener that marks the dialog as changed.
     *
     * @param dialog the owning settings dialog
     */
    DocumentChangeListener2(SettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        SettingsDialog.flagChanged(dialog);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        SettingsDialog.flagChanged(dialog);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        SettingsDialog.flagChanged(dialog);
    }
}
