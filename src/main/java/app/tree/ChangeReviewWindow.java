/*
 * Shows a workspace's records in an editable Swing list, where the user can add, rename, merge,
 * discard or split them before any of it reaches the workspace. Each toolbar step changes only the
 * list model, and every step except adding and reverting also queues a PendingChange in entries.
 * Applying replays that queue in order against the workspace's history, pages and zones, then
 * writes the list back as the buffer items and resets and refreshes the workspace. Cancelling
 * reports 1 to the callback and leaves the queue unapplied. Either way the frame is popped from
 * the WindowStack that the constructor pushed it onto. When Workspace.isActive is false the window
 * is read-only: it has only the add button, no edit keys and no apply button.
 */
package app.tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class ChangeReviewWindow implements FrameOwner {
   /**
    * Fixed at construction. When true, the edit steps, their keys and the apply button are never
    * created, and applying writes nothing.
    */
   private final boolean readOnly;
   private final Workspace session;
   private final Callback callback;
   private final JFrame frame;
   private final JList<ChangeListItem> list;
   private final DefaultListModel<ChangeListItem> listModel;
   private final JTextArea detailArea;
   /**
    * Queued changes in the order the steps were taken. applyChanges replays them in that same
    * order.
    */
   private final List<PendingChange> entries;
   /**
    * Guards apply and cancel. It is changed from outside through setActive, because neither method
    * clears it itself.
    */
   private boolean active;
   /**
    * Set by steps that report a change and cleared by revert. It is read only through hasEdits.
    */
   private boolean dirty;
   private final String windowTitle;
   private static final String[] strings;
   /**
    * Revert, discard and save stay null in read-only mode, which is why their key bindings are
    * registered only when the window is editable.
    */
   private RevertAction revertAction;
   private final AddAction addAction;
   private DiscardAction discardAction;
   private SaveAction saveAction;
   private static final String headerText;
   private static final String footerText;
   private static final String[] textPair;

   // XORs each character with the key and a mask that repeats every seven characters.
   private static String decode(int key, String chunk) {
      char[] chars = chunk.toCharArray();

      for (int i = 0; i < chars.length; i++) {
         int index = i % 7;
         char mask;
         switch (index) {
            case 0: mask = 102; break;
            case 1: mask = 121; break;
            case 2: mask = 89; break;
            case 3: mask = 63; break;
            case 4: mask = 33; break;
            case 5: mask = 79; break;
            default: mask = 34;
         }

         // Same scheme as the list item's table, with its own masks. The key is XORed with the
         // mask first, so each character meets one combined value.
         chars[i] = (char) (chars[i] ^ (key ^ mask));
      }

      return new String(chars);
   }

   public ChangeReviewWindow(Workspace session, Callback callback, String windowTitle, GraphicsConfiguration gc) {
      boolean flag = Flags.primary();
      this.dirty = false;
      this.active = true;
      this.entries = new ArrayList();
      this.session = session;
      this.callback = callback;
      this.readOnly = !Workspace.isActive(session);
      this.windowTitle = windowTitle;
      this.frame = TextUtil.createFrame(this.windowTitle, gc);
      // 0 is WindowConstants.DO_NOTHING_ON_CLOSE, so the title-bar close does nothing by itself
      // and closing goes through the window listener added next.
      this.frame.setDefaultCloseOperation(0);
      this.frame.addWindowListener(new FrameCloseListener(this, null));
      Container content = this.frame.getContentPane();
      JToolBar header = new JToolBar();
      header.setFloatable(false);
      // Adding is offered even when read-only. There, markDirty is ignored and applying never
      // writes the list back.
      header.add(this.addAction = new AddAction(this));
      if (!this.readOnly) {
         header.add(new RenameAction(this));
         header.add(new MergeAction(this));
         header.add(this.revertAction = new RevertAction(this));
         header.add(this.discardAction = new DiscardAction(this));
         header.add(new SplitAction(this));
         header.add(this.saveAction = new SaveAction(this));
      }

      content.add(header, TextUtil.place(strings[7]));
      this.listModel = new DefaultListModel();
      // Fills the working list model from the workspace's buffer items, in their order. The
      // workspace itself is untouched until apply.
      Iterator si = session.getBuffers().getItems().iterator();

      while(si.hasNext()) {
         Record i = (Record)si.next();
         this.listModel.addElement(new ChangeListItem(i));
         if (!flag) {
            break;
         }
      }

      this.list = new JList(this.listModel);
      // 0 is ListSelectionModel.SINGLE_SELECTION, so the selected value and the selected index
      // always refer to the same row for the steps.
      this.list.setSelectionMode(0);
      this.list.addMouseListener(new ListMouseListener(this, null));
      if (!this.readOnly) {
         KeyStroke save = KeyStroke.getKeyStroke(strings[10]);
         // The condition 0 is JComponent.WHEN_FOCUSED, so these keys work only while the list has
         // focus.
         this.list.registerKeyboardAction(this.saveAction, strings[3], save, 0);
         KeyStroke revert = KeyStroke.getKeyStroke(strings[4]);
         this.list.registerKeyboardAction(this.revertAction, strings[1], revert, 0);
         KeyStroke discard = KeyStroke.getKeyStroke(strings[5]);
         this.list.registerKeyboardAction(this.discardAction, strings[13], discard, 0);
      }

      this.detailArea = new JTextArea();
      this.detailArea.setEditable(false);
      this.detailArea.setBackground(Color.LIGHT_GRAY);
      // Two rows of equal height: the list above, and below it the detail text for a clicked row.
      JPanel splitPanel = new JPanel(new GridLayout(2, 1));
      splitPanel.add(new JScrollPane(this.list));
      splitPanel.add(new JScrollPane(this.detailArea));
      content.add(splitPanel, TextUtil.place(strings[8]));
      JToolBar footer = new JToolBar();
      footer.setFloatable(false);
      footer.add(Box.createHorizontalGlue());
      footer.add(new CancelAction(this));
      footer.add(ButtonFactory.create(strings[0]));
      if (!this.readOnly) {
         footer.add(new ApplyAction(this));
      }

      content.add(footer, TextUtil.place(strings[14]));
      Flags.setUp(this.frame);
      Flags.place(this.frame);
      // Pushed here and popped by applyChanges or cancel while the window is active.
      WindowStack.push(session, this.frame);
   }

   /**
    * Gives the titles of the rows now in the list model, not those of the workspace, so names
    * added or renamed in this window count as taken.
    */
   private Collection<String> collectLabels() {
      boolean flag = Flags.secondary();
      List<String> labels = new ArrayList();
      int i = 0;

      while(i < this.listModel.size()) {
         ChangeListItem item = (ChangeListItem)this.listModel.elementAt(i);
         if (flag) {
            break;
         }

         labels.add(item.item.getTitle());
         ++i;
      }

      return labels;
   }

   /**
    * Order matters here. history.prepare runs before any entry is replayed, entries are replayed
    * before the buffer items are replaced, and reset comes before refresh.
    */
   private void applyChanges() {
      boolean flag = Flags.primary();
      if (this.active) {
         if (this.readOnly) {
            if (this.callback != null) {
               this.callback.onResult(0);
            }

            WindowStack.pop(this.session);
         } else {
            this.session.getHistory().prepare();

            List items;
            Record right;
            Record left;
            try {
               RenameMapper renamer = this.session.getHistory();
               Context2 hierarchy = this.session.getPages();

               for (PendingChange change : this.entries) {
                  int kind = change.kind;
                  if (!flag) {
                     return;
                  }

                  // Kind 0 (rename or merge): the old record is mapped to the new one in the
                  // history, the pages and the zones.
                  if (kind == 0) {
                     left = change.first;
                     right = change.second;
                     LogConsole.refreshMenuAndLog(LogLevel.INFO, String.format(strings[9], left.getTitle(), right.getTitle()));
                     // Each workspace update is bracketed by locking and unlocking this frame in
                     // ActiveWindows.
                     ActiveWindows.lock(this.frame);
                     renamer.addNameMapping(left, right);
                     hierarchy.dispatchPair(left, right);
                     this.session.getZones().link(left, right);
                     ActiveWindows.unlock(this.frame);
                  }

                  // Kind 1 (discard): the record is mapped in the history, dispatched alone to the
                  // pages and dropped from the zones.
                  if (change.kind == 1) {
                     right = change.first;
                     LogConsole.refreshMenuAndLog(LogLevel.INFO, String.format(strings[11], right));
                     ActiveWindows.lock(this.frame);
                     renamer.mapName(right);
                     hierarchy.dispatch(right);
                     this.session.getZones().dropRecord(right);
                     ActiveWindows.unlock(this.frame);
                  }

                  // Kind 2 (split): the history and the pages get the new record first and the
                  // source second, while the zones are linked with the source first.
                  if (change.kind == 2) {
                     left = change.first;
                     right = change.second;
                     LogConsole.refreshMenuAndLog(LogLevel.INFO, String.format(strings[6], left.getTitle(), right.getTitle()));
                     ActiveWindows.lock(this.frame);
                     renamer.renameClass(right, left);
                     hierarchy.dispatchSecond(right, left);
                     this.session.getZones().link(left, right);
                     ActiveWindows.unlock(this.frame);
                  }

                  if (!flag) {
                     break;
                  }
               }

               // The buffer items are rebuilt from the list model's rows, so additions, removals
               // and the row changes made by merge or split take effect here.
               items = new ArrayList();
               Enumeration<ChangeListItem> elements = this.listModel.elements();

               update:
               {
                  while(elements.hasMoreElements()) {
                     ChangeListItem rx = (ChangeListItem)elements.nextElement();
                     items.add(rx.item);
                     if (!flag) {
                        break update;
                     }
                  }

                  this.session.getBuffers().setItems(items);
                  this.session.reset();
                  this.session.refresh();
               }
            } catch (Exception ex) {
               DialogReporter.reportError(this.windowTitle, ex);
            }

            if (this.callback != null) {
               this.callback.onResult(0);
            }

            WindowStack.pop(this.session);
         }
      }
   }

   /**
    * Reports 1 and closes. The queued entries and the list edits are not applied, so the workspace
    * stays as it was.
    */
   private void cancel() {
      if (this.active) {
         if (this.callback != null) {
            this.callback.onResult(1);
         }

         WindowStack.pop(this.session);
      }
   }

   /**
    * A read-only window never reports edits. markDirty cannot set dirty there in the first place.
    */
   private boolean hasEdits() {
      return !this.readOnly && this.dirty;
   }

   private void markDirty() {
      if (!this.readOnly) {
         this.dirty = true;
      }
   }

   /**
    * Static accessors for other classes of the package, each taking the window as its first
    * argument.
    */
   static boolean isActive(ChangeReviewWindow v0) {
      return v0.active;
   }

   static JList getList(ChangeReviewWindow v0) {
      return v0.list;
   }

   static DefaultListModel getListModel(ChangeReviewWindow v0) {
      return v0.listModel;
   }

   static boolean setActive(ChangeReviewWindow v0, boolean v1) {
      // Returns the value assigned. Setting false makes later apply and cancel calls do nothing.
      return v0.active = v1;
   }

   static Workspace getSession(ChangeReviewWindow v0) {
      return v0.session;
   }

   static Collection getLabels(ChangeReviewWindow v0) {
      return v0.collectLabels();
   }

   static JFrame getFrame(ChangeReviewWindow v0) {
      return v0.frame;
   }

   static String getTitle(ChangeReviewWindow v0) {
      return v0.windowTitle;
   }

   static JTextArea getDetailArea(ChangeReviewWindow v0) {
      return v0.detailArea;
   }

   static void flagDirty(ChangeReviewWindow v0) {
      v0.markDirty();
   }

   static boolean isReadOnly(ChangeReviewWindow v0) {
      return v0.readOnly;
   }

   static List getEntries(ChangeReviewWindow v0) {
      return v0.entries;
   }

   /**
    * Returns the shared static array itself, so a caller that writes into it changes it for every
    * window.
    */
   static String[] getTextPair() {
      return textPair;
   }

   static void runApply(ChangeReviewWindow v0) {
      v0.applyChanges();
   }

   static boolean hasEditsOf(ChangeReviewWindow v0) {
      return v0.hasEdits();
   }

   static void runCancel(ChangeReviewWindow v0) {
      v0.cancel();
   }

   static AddAction getAddAction(ChangeReviewWindow v0) {
      return v0.addAction;
   }

   /**
    * Closing hooks for FrameOwner: the prompt is the window title, keeping applies the queue, and
    * dropping cancels.
    */
   @Override
   public String closePrompt() {
      return this.windowTitle;
   }

   @Override
   public JFrame closingFrame() {
      return this.frame;
   }

   @Override
   public void keepAndClose() {
      this.applyChanges();
   }

   @Override
   public void dropAndClose() {
      this.cancel();
   }

   /** The record of the row selected in the list, or null. */
   private Record selectedRecord() {
      ChangeListItem item = this.list.getSelectedValue();
      return item == null ? null : item.item;
   }

   /** Asks for a record's name (the header text's prompt); null when none, or one the list has, is given. */
   private String askName(String name) {
      String answer = JOptionPane.showInputDialog(this.frame, headerText, name);
      // Cancelling the dialog gives null, and an empty answer is refused too. The duplicate check
      // is an exact String.equals match, so a name that differs only in case is accepted.
      return answer == null || answer.isEmpty() || this.collectLabels().contains(answer) ? null : answer;
   }

   /** A list step of the window, on the record selected where it needs one; each marks the window changed. */
   abstract static class ListStep extends AbstractAction {
      final ChangeReviewWindow owner;

      ListStep(ChangeReviewWindow owner) {
         this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent event) {
         // With nothing selected, the step gets null and index -1. markDirty runs only when the
         // step returns true.
         if (step(owner.selectedRecord(), owner.list.getSelectedIndex())) {
            owner.markDirty();
         }
      }

      /** Does the step; false when it did nothing. */
      abstract boolean step(Record selected, int index);
   }

   /** Adds a new record, of the name asked for, at the end of the list. */
   static class AddAction extends ListStep {
      AddAction(ChangeReviewWindow owner) {
         super(owner);
      }

      @Override
      boolean step(Record selected, int index) {
         String name = owner.askName(null);
         if (name == null) {
            return false;
         }
         // No entry is queued here. A new record reaches the workspace only through the buffer
         // items rebuilt at apply.
         owner.listModel.addElement(new ChangeListItem(new Record(name, null, owner.session)));
         return true;
      }
   }

   /** Renames the selected record: a record of the new name takes its place and its answers. */
   static class RenameAction extends ListStep {
      RenameAction(ChangeReviewWindow owner) {
         super(owner);
      }

      @Override
      boolean step(Record selected, int index) {
         String name = selected == null ? null : owner.askName(selected.getTitle());
         if (name == null) {
            return false;
         }
         // The new record keeps the old subtitle. The queued replace makes apply map old to new,
         // and the row is swapped in place at the same index.
         Record renamed = new Record(name, selected.getSubtitle(), owner.session);
         owner.entries.add(PendingChange.replace(selected, renamed));
         owner.listModel.set(index, new ChangeListItem(renamed));
         return true;
      }
   }

   /** Merges the selected record into the one below it: that one takes its answers, it leaves the list. */
   static class MergeAction extends ListStep {
      MergeAction(ChangeReviewWindow owner) {
         super(owner);
      }

      @Override
      boolean step(Record selected, int index) {
         // Needs a row below. With three rows and the last one selected, 2 + 1 >= 3, so nothing
         // happens.
         if (selected == null || index + 1 >= owner.listModel.size()) {
            return false;
         }
         // The row below stays in the list and takes the selected record's place in the queued
         // replace. The selected row is removed.
         owner.entries.add(PendingChange.replace(selected, owner.listModel.get(index + 1).item));
         owner.listModel.remove(index);
         return true;
      }
   }

   /** Drops the steps taken: the list shows the workspace's records again. */
   static class RevertAction extends ListStep {
      RevertAction(ChangeReviewWindow owner) {
         super(owner);
      }

      @Override
      boolean step(Record selected, int index) {
         // Clearing the queue and reloading from the buffer items restores the state the
         // constructor built. Returning false keeps ListStep from setting dirty again after it was
         // cleared here.
         owner.entries.clear();
         owner.listModel.clear();
         for (Record record : owner.session.getBuffers().getItems()) {
            owner.listModel.addElement(new ChangeListItem(record));
         }
         owner.dirty = false;
         return false;
      }
   }

   /** Removes the selected record with its answers. */
   static class DiscardAction extends ListStep {
      DiscardAction(ChangeReviewWindow owner) {
         super(owner);
      }

      @Override
      boolean step(Record selected, int index) {
         if (selected == null) {
            return false;
         }
         // Queued as kind 1 and removed from the list, so the buffer items written at apply no
         // longer hold it.
         owner.entries.add(PendingChange.remove(selected));
         owner.listModel.remove(index);
         return true;
      }
   }

   /** Splits the selected record: a new record of the name asked for follows it, with a copy of its answers. */
   static class SplitAction extends ListStep {
      SplitAction(ChangeReviewWindow owner) {
         super(owner);
      }

      @Override
      boolean step(Record selected, int index) {
         String name = selected == null ? null : owner.askName(selected.getTitle());
         if (name == null) {
            return false;
         }
         Record copy = new Record(name, selected.getSubtitle(), owner.session);
         // Queued as kind 2 with the source first. The copy goes in directly below, so splitting
         // row 2 puts the copy at row 3.
         owner.entries.add(PendingChange.swap(selected, copy));
         owner.listModel.add(index + 1, new ChangeListItem(copy));
         return true;
      }
   }

   /** Takes the steps into the workspace and closes the window. */
   static class ApplyAction extends AbstractAction {
      final ChangeReviewWindow owner;

      ApplyAction(ChangeReviewWindow owner) {
         this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent event) {
         owner.applyChanges();
      }
   }

   /** The key of the list that keeps the steps, as the apply button does. */
   static class SaveAction extends ApplyAction {
      SaveAction(ChangeReviewWindow owner) {
         super(owner);
      }
   }

   /** Closes the window without the steps. */
   static class CancelAction extends AbstractAction {
      final ChangeReviewWindow owner;

      CancelAction(ChangeReviewWindow owner) {
         this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent event) {
         owner.cancel();
      }
   }

   /** A click on the list shows the record clicked in the detail area. */
   static class ListMouseListener extends MouseAdapter {
      final ChangeReviewWindow owner;

      /**
       * The marker argument is ignored.
       */
      ListMouseListener(ChangeReviewWindow owner, Object marker) {
         this.owner = owner;
      }

      @Override
      public void mouseClicked(MouseEvent event) {
         // locationToIndex gives the nearest row, and -1 only for an empty list, so a click below
         // the last row still shows the last row.
         int index = owner.list.locationToIndex(event.getPoint());
         owner.detailArea.setText(index < 0 ? "" : owner.listModel.get(index).toString());
      }
   }

   // Decodes the string table: length-prefixed chunks from two blobs, each with its own key.
   static {
      // Same walk as a single-blob table, except that when the first blob runs out the loop
      // restarts once on a second blob, with its own first length and key, and stops after that
      // one.
      String[] decoded = new String[15];
      Arrays.fill(decoded, "");
      int count = 0;
      String blob = "";
      int blobLength = "".length();
      char chunkLength = 5;
      int pos = -1;
      int key = 123;
      boolean lastBlob = false;

      while (blobLength > 0) {
         ++pos;
         String chunk = blob.substring(pos, pos + chunkLength);
         decoded[count++] = decode(key, chunk).intern();
         pos += chunkLength;
         if (pos < blobLength) {
            chunkLength = blob.charAt(pos);
            continue;
         }

         if (lastBlob) {
            break;
         }

         blob = "";
         blobLength = "".length();
         chunkLength = 4;
         pos = -1;
         key = 109;
         lastBlob = true;
      }

      strings = decoded;
      headerText = TextUtil.resolve(strings[12]);
      footerText = TextUtil.resolve(strings[2]);
      // The header text is the prompt of the name dialog. The pair is handed out through
      // getTextPair.
      textPair = new String[]{headerText, footerText};
   }
}
