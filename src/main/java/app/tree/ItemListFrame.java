/*
 * Shows a frame listing the workspace reader's entries, where the user adds, edits, renames,
 * removes and duplicates entries on a working list model. Save then replaces the reader's contents
 * with the model's entries in order, while cancel leaves the reader as it was. While an entry
 * dialog is open the frame is inactive, and save and cancel are ignored until that dialog reports
 * back through its callback. Read-only mode, fixed at construction when the workspace is not
 * active, skips the keyboard shortcuts, change tracking and the write on save. Both save and
 * cancel report to an optional callback (0 or 1) and pop the frame off the workspace's window
 * stack.
 */
package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class ItemListFrame {
   private static final String firstLabel;
   private static final String secondLabel;
   /**
    * Buttons of the remove confirmation: choosing the first removes the entries, and anything else
    * keeps them. They are resolved once, in the static block.
    */
   private static final String[] labels;
   /**
    * Fixed for the frame's whole life from the workspace's state at construction.
    */
   private final boolean readOnly;
   private final Workspace host;
   private final String name;
   private final JFrame frame;
   /**
    * Working copy of the entry list; the reader is written only on save.
    */
   private final DefaultListModel<Tag> model;
   private final JList<Tag> list;
   /**
    * Set by edits unless read-only; never cleared.
    */
   private boolean changed = false;
   private final Callback callback;
   /**
    * False while an entry dialog is open; the dialog's callback sets it back to true.
    */
   private boolean active = true;
   private final AddAction addAction;
   private static final String[] strings;

   // Decodes the table of keys and labels, then resolves the two shared labels
   static {
      // Every slot starts filled, so label lookups never meet a null slot.
      String[] decoded = new String[12];
      Arrays.fill(decoded, "");
      int count = 0;
      String data = "";
      int dataLength = data.length();
      int chunkLength = 6;
      int offset = -1;
      int key = 7;
      boolean secondPart = false;
      // Each pass XORs a chunk with key ^ mask, the mask cycling through seven constants by
      // position, and interns the result into the next slot.
      while (dataLength > 0) {
         offset++;
         char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;
         do {
            int mask;
            switch (pos % 7) {
               case 0:
                  mask = 118;
                  break;
               case 1:
                  mask = 39;
                  break;
               case 2:
                  mask = 58;
                  break;
               case 3:
                  mask = 90;
                  break;
               case 4:
                  mask = 29;
                  break;
               case 5:
                  mask = 110;
                  break;
               default:
                  mask = 111;
                  break;
            }
            chars[pos] = (char)(chars[pos] ^ (key ^ mask));
            pos++;
         } while (pos < chars.length);
         decoded[count++] = new String(chars).intern();
         // The char after a chunk gives the next chunk's length. When the text ends, the loop
         // switches once to a second text with its own length and key, then stops.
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
         chunkLength = 10;
         offset = -1;
         key = 99;
      }
      strings = decoded;
      // Resolved only after the table is filled, because the lookups read its slots.
      firstLabel = TextUtil.text(strings[8]);
      secondLabel = TextUtil.text(strings[0]);
      labels = new String[]{firstLabel, secondLabel};
   }

   public ItemListFrame(Workspace host, Callback callback, String key, GraphicsConfiguration graphicsConfiguration) {
      this.host = host;
      this.callback = callback;
      // Decided once here, so later changes to the workspace's state do not affect this frame.
      this.readOnly = !Workspace.isActive(host);
      this.name = key;
      this.frame = TextUtil.createFrame(this.name, graphicsConfiguration);
      // 0 is DO_NOTHING_ON_CLOSE, so the close box only reaches EntryDialogCloseListener.
      this.frame.setDefaultCloseOperation(0);
      this.frame.addWindowListener(new EntryDialogCloseListener(this, null));
      Container pane = this.frame.getContentPane();
      JToolBar actionBar = new JToolBar();
      actionBar.setFloatable(false);
      // The add action is kept in a field for accessAddAction; three of the local actions are
      // reused below as keyboard bindings.
      this.addAction = new AddAction(this);
      actionBar.add(this.addAction);
      actionBar.add(new RenameAction(this));
      EditAction editAction = new EditAction(this);
      actionBar.add(editAction);
      RemoveAction removeAction = new RemoveAction(this);
      actionBar.add(removeAction);
      DuplicateAction duplicateAction = new DuplicateAction(this);
      actionBar.add(duplicateAction);
      actionBar.addSeparator();
      actionBar.add(new CloseAction(this));
      pane.add(actionBar, TextUtil.place(strings[1]));
      this.model = new DefaultListModel();

      Tag entry;
      // Loads the reader's entries in iteration order; the body fetches each entry, and the update
      // step then adds it.
      for(Iterator iterator = host.getReader().getItems().iterator(); iterator.hasNext(); this.model.addElement(entry)) {
         entry = (Tag)iterator.next();
      }

      this.list = new JList(this.model);
      this.list.setCellRenderer(new IconListCellRenderer());
      this.list.addMouseListener(new ListClickListener(this, null));
      // Shortcut keys are bound only when the frame is editable, while the toolbar buttons are
      // added either way. Condition 0 is WHEN_FOCUSED, so the keys act only while the list has
      // focus.
      if (!this.readOnly) {
         KeyStroke stroke = KeyStroke.getKeyStroke(strings[6]);
         this.list.registerKeyboardAction(duplicateAction, strings[5], stroke, 0);
         stroke = KeyStroke.getKeyStroke(strings[4]);
         this.list.registerKeyboardAction(editAction, strings[7], stroke, 0);
         stroke = KeyStroke.getKeyStroke(strings[10]);
         this.list.registerKeyboardAction(removeAction, strings[3], stroke, 0);
      }

      JScrollPane listScroll = new JScrollPane(this.list);
      pane.add(listScroll, TextUtil.place(strings[9]));
      JToolBar saveBar = new JToolBar();
      saveBar.setFloatable(false);
      saveBar.add(Box.createHorizontalGlue());
      saveBar.add(new ListSaveAction(this));
      saveBar.add(ButtonFactory.create(strings[11]));
      saveBar.add(new ListCancelAction(this));
      pane.add(saveBar, TextUtil.place(strings[2]));
      Flags.apply(this.frame);
      Flags.center(this.frame);
      // Pushed onto the workspace's window stack last, once the frame is complete; save and cancel
      // pop it.
      WindowStack.push(host, this.frame);
   }

   /**
    * Builds a fresh list of names in model order on each call, so checks see entries added or
    * renamed since the last call. Duplicates and null names are kept as they are.
    */
   private Collection<String> collectNames() {
      List<String> nameList = new ArrayList();

      for(int i = 0; i < this.model.size(); ++i) {
         Tag tag = (Tag)this.model.elementAt(i);
         nameList.add(tag.getName());
      }

      return nameList;
   }

   /**
    * Does nothing while an entry dialog is open. When read-only, reports 0 and pops without
    * writing. Otherwise it writes every model entry in order with setAll and marks the workspace
    * modified, whether or not the changed flag is set.
    */
   private void save() {
      if (this.active) {
         if (this.readOnly) {
            if (this.callback != null) {
               this.callback.onResult(0);
            }

            WindowStack.pop(this.host);
         } else {
            try {
               List<Tag> collected = new ArrayList();
               Enumeration<?> elementsEnum = this.model.elements();

               while(elementsEnum.hasMoreElements()) {
                  collected.add((Tag)elementsEnum.nextElement());
               }

               this.host.getReader().setAll(collected);
               this.host.markDirty();
            } catch (Exception ex) {
               LogConsole.logThrowable(ex);
            }

            if (this.callback != null) {
               this.callback.onResult(0);
            }

            WindowStack.pop(this.host);
         }
      }
   }

   /**
    * Ignored while an entry dialog is open; otherwise reports 1 and pops without writing the model
    * to the reader.
    */
   private void cancel() {
      if (this.active) {
         if (this.callback != null) {
            this.callback.onResult(1);
         }

         WindowStack.pop(this.host);
      }
   }

   private boolean isChanged() {
      return !this.readOnly && this.changed;
   }

   /**
    * A read-only frame never records a change.
    */
   private void markChanged() {
      if (!this.readOnly) {
         this.changed = true;
      }
   }

   // Accessors used by the listener and action classes of this package
   static boolean accessActive(ItemListFrame owner) {
      return owner.active;
   }

   static JList accessList(ItemListFrame owner) {
      return owner.list;
   }

   static DefaultListModel accessModel(ItemListFrame owner) {
      return owner.model;
   }

   /**
    * Returns the value it set, so a caller can use it inside an expression.
    */
   static boolean accessSetActive(ItemListFrame owner, boolean active) {
      owner.active = active;
      return active;
   }

   static Workspace accessHost(ItemListFrame owner) {
      return owner.host;
   }

   static Collection accessCollectNames(ItemListFrame owner) {
      return owner.collectNames();
   }

   static JFrame accessFrame(ItemListFrame owner) {
      return owner.frame;
   }

   static String accessName(ItemListFrame owner) {
      return owner.name;
   }

   static void accessMarkChanged(ItemListFrame owner) {
      owner.markChanged();
   }

   static String[] accessLabels() {
      return labels;
   }

   static void accessSave(ItemListFrame owner) {
      owner.save();
   }

   static boolean accessIsChanged(ItemListFrame owner) {
      return owner.isChanged();
   }

   static void accessCancel(ItemListFrame owner) {
      owner.cancel();
   }

   static AddAction accessAddAction(ItemListFrame owner) {
      return owner.addAction;
   }

   /** Opens the entry editor on an entry; the frame waits while it is open, and takes a new entry that it saves. */
   static void edit(ItemListFrame owner, Tag entry, boolean isNew) {
      // The entry dialog is modeless and returns at once, so this flag is what blocks save and
      // cancel until its callback runs.
      owner.active = false;
      // The names are a snapshot taken now, used for the dialog's duplicate-name check.
      new EntryEditDialog(owner.host, owner.collectNames(), entry, result -> {
         owner.active = true;
         // On a cancel (result 1) nothing else happens, so a new entry is dropped because it was
         // never added to the model.
         if (result != 0) {
            return;
         }
         if (isNew) {
            // A new entry joins the model only after its dialog saves; it goes at the end,
            // selected and scrolled into view.
            owner.model.addElement(entry);
            owner.list.setSelectedValue(entry, true);
         }
         owner.markChanged();
         // Repainted because the entry changed in place, which the model does not signal to the
         // list.
         owner.list.repaint();
      }, owner.frame, owner.name);
   }

   /** Makes a new entry in the entry editor. */
   static class AddAction extends AbstractAction {
      private final ItemListFrame owner;

      AddAction(ItemListFrame owner) {
         this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         // The fresh Tag stays out of the model unless the dialog saves it.
         edit(owner, new Tag(owner.host), true);
      }
   }

   /** Edits the selected entry in the entry editor. */
   static class EditAction extends AbstractAction {
      private final ItemListFrame owner;

      EditAction(ItemListFrame owner) {
         this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         Tag entry = owner.list.getSelectedValue();
         // With no selection there is nothing to edit.
         if (entry != null) {
            edit(owner, entry, false);
         }
      }
   }

   /** Gives the selected entry another name, which no other entry of the list may have. */
   static class RenameAction extends AbstractAction {
      private final ItemListFrame owner;

      RenameAction(ItemListFrame owner) {
         this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         Tag entry = owner.list.getSelectedValue();
         if (entry == null) {
            return;
         }
         // With null options this is a text prompt prefilled with the current name. It returns
         // null when dismissed, and that null becomes an empty name below.
         Object answer = JOptionPane.showInputDialog(owner.frame, null, owner.name, JOptionPane.PLAIN_MESSAGE, null, null, entry.getName());
         String newName = answer == null ? "" : answer.toString().trim();
         // Empty, dismissed or unchanged input ends without any change.
         if (newName.isEmpty() || newName.equals(entry.getName())) {
            return;
         }
         // The check runs against a fresh name list; a clash shows the rejected name and leaves
         // the entry as it was.
         if (owner.collectNames().contains(newName)) {
            DialogReporter.reportFault(owner.name, owner.host, newName);
            return;
         }
         entry.update(newName, null);
         owner.markChanged();
         // Repainted because renaming in place does not notify the list model.
         owner.list.repaint();
      }
   }

   /** Takes the selected entries out of the list, once the question (with the frame's two labels) is answered with the first. */
   static class RemoveAction extends AbstractAction {
      private final ItemListFrame owner;

      RemoveAction(ItemListFrame owner) {
         this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         List<Tag> chosen = owner.list.getSelectedValuesList();
         // showOptionDialog returns the index of the chosen label, or -1 when the dialog is
         // closed, so only the first label (0) removes. An empty selection asks nothing, and the
         // message is the selection's list string.
         if (chosen.isEmpty() || JOptionPane.showOptionDialog(owner.frame, chosen.toString(), owner.name, JOptionPane.YES_NO_OPTION,
               JOptionPane.QUESTION_MESSAGE, null, labels, labels[0]) != 0) {
            return;
         }
         for (Tag entry : chosen) {
            // removeElement drops the first occurrence of each chosen entry; the reader changes
            // only on save.
            owner.model.removeElement(entry);
         }
         owner.markChanged();
      }
   }

   /** Puts a copy of each selected entry after it, under the first name with a number that no entry has. */
   static class DuplicateAction extends AbstractAction {
      private final ItemListFrame owner;

      DuplicateAction(ItemListFrame owner) {
         this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         // Names are collected again for each entry, so copies made earlier in this loop are seen.
         // Example: selected "a" with "a1" already present tries "a1", finds it taken, and then
         // takes "a2".
         for (Tag entry : owner.list.getSelectedValuesList()) {
            Collection<String> names = owner.collectNames();
            int suffix = 1;
            while (names.contains(entry.getName() + suffix)) {
               suffix++;
            }
            Tag copy = new Tag(owner.host);
            copy.update(entry.getName() + suffix, entry.getValue());
            copy.setNote(entry.getNote());
            // indexOf finds the original's current position, which earlier insertions may have
            // shifted, and the copy goes right after it.
            owner.model.add(owner.model.indexOf(entry) + 1, copy);
            owner.markChanged();
         }
      }
   }

   /** Closes the frame as its close box does. */
   static class CloseAction extends AbstractAction {
      private final ItemListFrame owner;

      CloseAction(ItemListFrame owner) {
         this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         // Goes through the window listener, because the default close operation does nothing by
         // itself.
         owner.frame.dispatchEvent(new WindowEvent(owner.frame, WindowEvent.WINDOW_CLOSING));
      }
   }
}
