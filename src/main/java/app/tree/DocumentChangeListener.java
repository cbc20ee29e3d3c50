/*
 * Marks the edit dialog modified whenever text is inserted, removed or has its attributes changed,
 * through EntryEditDialog2.invokeMarkModified. The dialog later reads that flag in hasChanges.
 */
package app.tree;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener {
    final EntryEditDialog2 dialog;

    private DocumentChangeListener(EntryEditDialog2 checkTreeDialog) {
        this.dialog = checkTreeDialog;
    }

    @Override
    public void insertUpdate(DocumentEvent event) {
        EntryEditDialog2.invokeMarkModified(this.dialog);
    }

    @Override
    public void removeUpdate(DocumentEvent event) {
        EntryEditDialog2.invokeMarkModified(this.dialog);
    }

    @Override
    public void changedUpdate(DocumentEvent event) {
        EntryEditDialog2.invokeMarkModified(this.dialog);
    }

    /**
     * The second argument is ignored; this constructor only delegates.
     */
    DocumentChangeListener(EntryEditDialog2 checkTreeDialog, TagsPickerListener tagsPickerListener) {
        this(checkTreeDialog);
    }
}
