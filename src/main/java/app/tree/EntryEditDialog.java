/*
 * Shows a modeless dialog that edits one entry's name, value and note, then either writes the
 * edits back to that entry or leaves it as it was. The constructor builds and shows the window and
 * returns at once, so the outcome reaches the caller later through the callback: 0 after a save,
 * and 1 after a cancel or a read-only close. The toolbar actions reach save and cancel through the
 * package-static access methods, and window closing is left to ChoiceDialogCloseListener. A shared
 * document listener flags any typing, and a changed name is checked against the supplied
 * collection of names before it is accepted.
 */
package app.tree;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

class EntryEditDialog {
   private final JDialog dialog;
   private final Workspace host;
   /**
    * Names to test a changed name against; a successful save also swaps the old name for the new
    * one in this collection.
    */
   private final Collection<String> names;
   /**
    * Receives 0 after a save and 1 after a cancel or a read-only close; it may be null, and each
    * use is guarded.
    */
   private final Callback listener;
   private final Tag item;
   /**
    * Captured before any edit, so save can tell whether the name changed; an unchanged name skips
    * the duplicate check.
    */
   private final String originalName;
   private final JTextField nameField;
   private final JTextField valueField;
   private final JTextArea notesArea;
   /**
    * Set by any document edit and never cleared; isDirty ignores it when the dialog is read-only.
    */
   private boolean changed = false;
   private final String title;
   /**
    * True when the entry is not editable; all fields are then locked, and save only closes the
    * dialog.
    */
   private final boolean readOnly;
   private static final String[] strings;

   // Decodes the table of keys and labels used by this dialog
   static {
      // Every slot starts filled, so slots the loop does not reach are never null when they are
      // looked up later.
      String[] decoded = new String[9];
      Arrays.fill(decoded, "");
      int count = 0;
      String data = "";
      int dataLength = data.length();
      int chunkLength = 12;
      int offset = -1;
      int key = 65;
      boolean secondPart = false;
      // Each pass copies a chunk that starts one past the current offset and XORs each char with
      // key ^ mask, the mask cycling through seven constants by position; the result is interned
      // into the next slot.
      while (dataLength > 0) {
         offset++;
         char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;
         do {
            int mask;
            switch (pos % 7) {
               case 0:
                  mask = 83;
                  break;
               case 1:
                  mask = 18;
                  break;
               case 2:
                  mask = 60;
                  break;
               case 3:
                  mask = 56;
                  break;
               case 4:
                  mask = 124;
                  break;
               case 5:
                  mask = 81;
                  break;
               default:
                  mask = 18;
                  break;
            }
            chars[pos] = (char)(chars[pos] ^ (key ^ mask));
            pos++;
         } while (pos < chars.length);
         decoded[count++] = new String(chars).intern();
         // After a chunk, the char at the new offset gives the next chunk's length. Once the text
         // runs out, the loop switches once to a second text with its own first length and key,
         // and it stops when that text ends too.
         if ((offset += chunkLength) < dataLength) {
            chunkLength = data.charAt(offset);
            continue;
         }
         if (secondPart) {
            break;
         }
         secondPart = true;
         data = "";
         dataLength = data.length();
         chunkLength = 4;
         offset = -1;
         key = 32;
      }
      strings = decoded;
   }

   EntryEditDialog(Workspace host, Collection<String> names, Tag item, Callback listener, Window parent, String context) {
      this.host = host;
      // Decided first, because every field built below uses it to set editability.
      this.readOnly = !item.isEditable();
      this.names = names;
      this.listener = listener;
      this.item = item;
      this.originalName = item.getName();
      this.title = DialogReporter.formatDetail(context, localize(strings[0]));
      this.dialog = new JDialog(parent, this.title);
      // 0 is DO_NOTHING_ON_CLOSE: the close box does nothing by itself, and closing is left to the
      // window listener added next.
      this.dialog.setDefaultCloseOperation(0);
      this.dialog.addWindowListener(new ChoiceDialogCloseListener(this, null));
      Container pane = this.dialog.getContentPane();
      JPanel editorPanel = new JPanel(new GridLayoutHelper(2, 2));
      pane.add(new JScrollPane(editorPanel), TextUtil.place(strings[1]));
      // One instance is registered on all three documents, so an edit in any field marks the
      // dialog changed.
      EditChangeListener changeListener = new EditChangeListener(this, null);
      this.nameField = new JTextField(this.originalName, 20);
      this.nameField.setEditable(!this.readOnly);
      this.nameField.getDocument().addDocumentListener(changeListener);
      editorPanel.add(this.createTitledPanel(strings[7], this.nameField));
      this.valueField = new JTextField(item.getValue(), 30);
      this.valueField.setEditable(!this.readOnly);
      this.valueField.getDocument().addDocumentListener(changeListener);
      editorPanel.add(this.createTitledPanel(strings[2], this.valueField));
      this.notesArea = new JTextArea(item.getNote(), 5, 70);
      this.notesArea.setLineWrap(true);
      this.notesArea.setWrapStyleWord(true);
      this.notesArea.setEditable(!this.readOnly);
      // Dragging follows the same read-only rule as editing.
      this.notesArea.setDragEnabled(!this.readOnly);
      this.notesArea.addMouseListener(new TextPopupListener(this.notesArea, this.readOnly));
      this.notesArea.getDocument().addDocumentListener(changeListener);
      editorPanel.add(this.createTitledPanel(strings[4], new JScrollPane(this.notesArea)));
      JToolBar actionBar = new JToolBar();
      actionBar.setFloatable(false);
      actionBar.add(Box.createHorizontalGlue());
      actionBar.add(new SaveAction(this));
      actionBar.add(ButtonFactory.create(strings[8]));
      actionBar.add(new CancelAction(this));
      pane.add(actionBar, TextUtil.place(strings[6]));
      // Packed to its final size before centering and showing. A JDialog built this way is
      // modeless, so the constructor returns while the dialog stays open.
      this.dialog.pack();
      Flags.center(this.dialog);
      this.dialog.setVisible(true);
   }

   /**
    * Wraps a component in a panel with a localized titled border. Capping the maximum size at the
    * preferred size keeps layouts from stretching the panel, and an X alignment of 0 left-aligns
    * it.
    */
   private JComponent createTitledPanel(String key, JComponent content) {
      JPanel holder = new JPanel();
      holder.add(content);
      holder.setBorder(new TitledBorder(this.localize(key)));
      holder.setMaximumSize(holder.getPreferredSize());
      holder.setAlignmentX(0.0F);
      return holder;
   }

   /**
    * When read-only, closes with result 1 like cancel and writes nothing. Otherwise the trimmed
    * name must be non-empty and, if changed, absent from names; a failed check reports a fault and
    * leaves the dialog open. Example: original "a", typed " b " becomes "b". If names holds "b"
    * the save is refused; otherwise "a" is removed, "b" is added, and the trimmed value and note
    * are written.
    */
   private void save() {
      if (this.readOnly) {
         this.dialog.dispose();
         if (this.listener != null) {
            this.listener.onResult(1);
         }

      } else {
         String newName = this.nameField.getText().trim();
         if (newName.length() == 0) {
            DialogReporter.reportFault(this.title, this.host, this.localize(strings[3]));
         } else {
            if (!newName.equals(this.originalName)) {
               if (this.names.contains(newName)) {
                  DialogReporter.reportFault(this.title, this.host, TextUtil.format(strings[5], newName));
                  return;
               }

               // An entry with no original name has nothing to remove.
               if (this.originalName != null) {
                  this.names.remove(this.originalName);
               }

               this.names.add(newName);
            }

            // The entry is updated in place, so the caller sees the edits through the same object
            // it passed in.
            this.item.update(newName, this.valueField.getText().trim());
            this.item.setNote(this.notesArea.getText().trim());
            this.host.markDirty();
            this.dialog.dispose();
            if (this.listener != null) {
               this.listener.onResult(0);
            }

         }
      }
   }

   /**
    * Only save writes to the entry, so closing here leaves it untouched; the caller gets result 1.
    */
   private void cancel() {
      this.dialog.dispose();
      if (this.listener != null) {
         this.listener.onResult(1);
      }

   }

   private String localize(String key) {
      return TextUtil.text(key);
   }

   /**
    * A read-only dialog never reports unsaved edits, even if the flag was set.
    */
   private boolean isDirty() {
      return !this.readOnly && this.changed;
   }

   /**
    * Called by EditChangeListener on every document event; no path clears the flag.
    */
   private void markChanged() {
      this.changed = true;
   }

   // Accessors used by the listener and action classes of this package
   static void accessSave(EntryEditDialog owner) {
      owner.save();
   }

   static boolean accessIsDirty(EntryEditDialog owner) {
      return owner.isDirty();
   }

   static JDialog accessDialog(EntryEditDialog owner) {
      return owner.dialog;
   }

   static void accessCancel(EntryEditDialog owner) {
      owner.cancel();
   }

   static String accessTitle(EntryEditDialog owner) {
      return owner.title;
   }

   static void accessMarkChanged(EntryEditDialog owner) {
      owner.markChanged();
   }

   /** Keeps the entry as edited, once its name is set and no other entry has it. */
   static class SaveAction extends AbstractAction {
      private final EntryEditDialog owner;

      SaveAction(EntryEditDialog owner) {
         this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         // A refused save keeps the dialog open, so the button can be pressed again after the
         // input is corrected.
         accessSave(owner);
      }
   }

   /** Leaves the entry as it was. */
   static class CancelAction extends AbstractAction {
      private final EntryEditDialog owner;

      CancelAction(EntryEditDialog owner) {
         this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         // Closes without writing and reports 1 to the callback, if there is one.
         accessCancel(owner);
      }
   }
}
