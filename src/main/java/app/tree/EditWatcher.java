/*
 * Marks the owning EntryEditDialog3 as edited on every document event, whether an insert, a
 * removal or an attribute change. One watcher is attached to the dialog's name, description and
 * notes documents, so a keystroke in any of them counts as an edit.
 */
package app.tree;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EditWatcher implements DocumentListener {

  final EntryEditDialog3 owner;

  private EditWatcher(
    EntryEditDialog3 dialog
  ) {
    owner = dialog;
  }

  @Override
  public void insertUpdate(
    DocumentEvent evt
  ) {
    EntryEditDialog3
      .notifyEdited(
        owner
      );
  }

  @Override
  public void removeUpdate(
    DocumentEvent evt
  ) {
    EntryEditDialog3
      .notifyEdited(
        owner
      );
  }

  @Override
  public void changedUpdate(
    DocumentEvent evt
  ) {
    // Attribute changes are treated like text changes, so all three callbacks set the same flag
    // through notifyEdited.
    EntryEditDialog3
      .notifyEdited(
        owner
      );
  }

  EditWatcher(
    EntryEditDialog3 dialog,
    LocationClickHandler unused
  ) {
    this(
      dialog
    );
  }
}
