/*
 * Forwards each document event, whether an insert, a removal or an attribute change, to its owning
 * EntryEditDialog so that the dialog records that an edit happened. The dialog shares one instance
 * across its name, value and notes fields, and nothing here reads the event itself.
 */
package app.tree;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EditChangeListener implements DocumentListener {
   final EntryEditDialog owner;

   private EditChangeListener(EntryEditDialog owner) {
      this.owner = owner;
   }

   public void insertUpdate(DocumentEvent eventArg) {
      EntryEditDialog.accessMarkChanged(this.owner);
   }

   public void removeUpdate(DocumentEvent eventArg) {
      EntryEditDialog.accessMarkChanged(this.owner);
   }

   public void changedUpdate(DocumentEvent eventArg) {
      EntryEditDialog.accessMarkChanged(this.owner);
   }

   // The marker argument is unused; it only selects this constructor
   EditChangeListener(EntryEditDialog owner, AccessTag tag) {
      this(owner);
   }
}
