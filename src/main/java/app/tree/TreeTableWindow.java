/*
 * Window for editing a grid of slots, one per row module and Adjustment column, where a JTree
 * rendered as the first table column lays out the rows. The constructor snapshots the pages with
 * saveState. save commits the model and cancel restores the snapshot; whichever comes first closes
 * the window and tells the callback 0 or 1, and the disposed flag makes any later call do nothing.
 * An inactive workspace makes the window read-only: no menus, no link or reload buttons, no
 * shortcut bindings and no commit. Nested actions and package classes reach the private state
 * through the static accessors.
 */
package app.tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeTableWindow implements ChangeTracker, FrameOwner {
   private final Workspace context;
   private JTable table;
   private RowSelectionRenderer tree;
   private TreeReportModel tableModel;
   private final JFrame frame;
   private JScrollPane scrollPane;
   private final Callback listener;
   /**
    * Set by refresh after an edit; isChanged reports it only when the window is writable.
    */
   private boolean modified;
   private final OpenNavigatorAction expandAction;
   private final CollapseAction collapseAction;
   private final SelectAllAction selectAction;
   private final MatrixCells model;
   private final String title;
   /**
    * Set by the first save or cancel so that any second close request does nothing.
    */
   private boolean disposed;
   private final CellSource cellAccessor;
   /**
    * Fixed at construction from whether the workspace is active.
    */
   private final boolean readOnly;
   /**
    * Text entries decoded once at class load and used as the fault format, the menu titles, the
    * button's arguments and the layout positions passed to TextUtil.place.
    */
   private static final String[] labels;

   // Decodes the label table.
   static {
      String[] values = new String[8];
      Arrays.fill(values, "");
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = 6;
      int pos = -1;

      // Each chunk's length is stored as a char in data just before the chunk; pos steps onto the
      // chunk, reads it, then moves past it to the next length.
      outer:
      while (dataLength > 0) {
         int key = 67;
         ++pos;
         String chunk = data.substring(pos, pos + chunkLength);
         int part = -1;

         while(true) {
            char[] chars = chunk.toCharArray();
            int index = 0;

            do {
               int mask;
               switch(index % 7) {
               case 0:
                  mask = 99;
                  break;
               case 1:
                  mask = 28;
                  break;
               case 2:
                  mask = 23;
                  break;
               case 3:
                  mask = 103;
                  break;
               case 4:
                  mask = 69;
                  break;
               case 5:
                  mask = 65;
                  break;
               default:
                  mask = 47;
               }

               // Each character is XORed with key ^ mask, the mask cycling with the index modulo
               // 7; with key 67 at index 2, mask 23 gives 67 ^ 23 = 84.
               chars[index] = (char)(chars[index] ^ (key ^ mask));
               ++index;
            } while(index < chars.length);

            String value = (new String(chars)).intern();
            switch(part) {
            case 0:
               values[count++] = value;
               if((pos += chunkLength) < dataLength) {
                  chunkLength = data.charAt(pos);
                  break;
               }

               break outer;
            default:
               values[count++] = value;
               if((pos += chunkLength) < dataLength) {
                  chunkLength = data.charAt(pos);
                  continue outer;
               }

               // When the first data string is used up, decoding moves to a second data string
               // read with key 13 and a first chunk length of 4; part 0 marks that stage, so
               // reaching its end leaves the outer loop.
               data = "";
               dataLength = "".length();
               chunkLength = 4;
               pos = -1;
            }

            key = 13;
            ++pos;
            chunk = data.substring(pos, pos + chunkLength);
            part = 0;
         }
      }
      labels = values;
   }

   public TreeTableWindow(Workspace context, Callback listener, String title, GraphicsConfiguration configuration) {
      this.disposed = false;
      this.modified = false;
      this.context = context;
      this.listener = listener;
      // Without an active workspace the window only views, and this flag gates the menus, toolbar
      // buttons, key bindings and commit below.
      this.readOnly = !Workspace.isActive(context);
      // The snapshot taken here is what cancel restores.
      context.getPages().saveState();
      this.model = new MatrixCells(context);
      this.title = title;
      this.frame = TextUtil.createFrame(this.title, configuration);
      // 0 is DO_NOTHING_ON_CLOSE, so the frame's close button only reaches FrameCloseListener.
      this.frame.setDefaultCloseOperation(0);
      this.frame.addWindowListener(new FrameCloseListener(this, null));
      Container contentPane = this.frame.getContentPane();
      // With no row modules the fault is reported, naming the root type or an empty string when
      // there is none, but the window is still built.
      if(this.model.getRowModules().size() == 0) {
         TreeNode5 root = ResourceHub.getMainService().getRootType();
         DialogReporter.reportFault(this.title, context, String.format(labels[7], root == null ? "" : root.getQualifiedName()));
      }

      // The accessor and the actions must exist before buildTable, which binds the key shortcuts
      // to them.
      this.cellAccessor = new CellAccessor2(this, null);
      this.expandAction = new OpenNavigatorAction(this);
      this.collapseAction = new CollapseAction(this);
      this.selectAction = new SelectAllAction(this);
      if(!this.readOnly) {
         JMenuBar menuBar = new JMenuBar();
         this.frame.setJMenuBar(menuBar);
         JMenu actionMenu = new JMenu(TextUtil.translate(labels[6], TextCase.Sentence));
         menuBar.add(actionMenu);
         actionMenu.add(this.expandAction);
         actionMenu.add(this.collapseAction);
         JMenu expandMenu = new JMenu(TextUtil.translate(labels[4], TextCase.Sentence));
         menuBar.add(expandMenu);
         expandMenu.add(new ExpandAllAction(this));
         expandMenu.add(new CollapseAllAction(this));
         JMenu refreshMenu = new JMenu(TextUtil.translate(labels[0], TextCase.Sentence));
         menuBar.add(refreshMenu);
         refreshMenu.add(new RefreshAction(this));
      }

      // buildTable puts the scroll pane into the content pane; the toolbar is added afterwards at
      // its own position.
      this.buildTable();
      JToolBar toolBar = new JToolBar();
      toolBar.setFloatable(false);
      if(!this.readOnly) {
         toolBar.add(Box.createHorizontalGlue());
         toolBar.add(new LinkItemsAction(this));
         toolBar.add(new ReloadAction(this));
      }

      toolBar.add(Box.createHorizontalGlue());
      toolBar.add(context.getView());
      toolBar.add(Box.createHorizontalStrut(10));
      toolBar.add(new HelpAction(this));
      toolBar.add(ButtonFactory.create(labels[5], labels[2]));
      toolBar.add(new RunGuardedAction(this));
      contentPane.add(toolBar, TextUtil.place(labels[3]));
      Flags.decorate(this.frame);
      Flags.position(this.frame);
      // Registers the frame on the workspace's window stack; save and cancel pop it.
      WindowStack.push(context, this.frame);
   }

   /**
    * Makes a new tree and table on every call and swaps the scroll pane, which is how
    * rebuildKeepingExpansion reloads; the listeners and bindings go onto the new table.
    */
   private void buildTable() {
      this.tree = new RowSelectionRenderer(this.context, this.createRootNode());
      this.tree.setMode(2);
      this.tree.setCellRenderer(new ItemCellRenderer(this.context));
      // 4 is DISCONTIGUOUS_TREE_SELECTION, so any set of rows can be selected.
      this.tree.getSelectionModel().setSelectionMode(4);
      this.tableModel = new TreeReportModel(this.model, this.tree);
      int flag = TreeItem.getFlagOffset();
      this.table = new JTable(this.tableModel);
      // Tree and table share one row height so each tree row lines up with its table row.
      int rowHeight = Metrics.getRowHeight();
      this.table.setRowHeight(rowHeight);
      this.tree.setRowHeight(rowHeight);
      this.table.setGridColor(Color.LIGHT_GRAY);
      TableColumnModel columnModel = this.table.getColumnModel();
      JTableHeader header = this.table.getTableHeader();
      // Columns cannot be reordered, so model column 0, the tree column, stays first.
      header.setReorderingAllowed(false);
      this.table.setTableHeader(header);
      // Cells whose column class is JTree are painted by the tree itself.
      this.table.setDefaultRenderer(JTree.class, this.tree);
      this.table.setDefaultRenderer(Quantity.class, new AlignedCellRenderer(0));
      this.table.setCellSelectionEnabled(true);
      this.table.addMouseListener(new ValueCellMouseListener(this, null));
      // The +/- key editing depends on the workspace being editable, apart from the read-only
      // check below.
      if(this.context.isEditable()) {
         this.table.addKeyListener(new TableKeyListener(this, null));
      }

      if(!this.readOnly) {
         KeyShortcuts.bindKeys(this.table, this.selectAction);
         KeyShortcuts.bindCopy(this.table, this.expandAction);
         KeyShortcuts.bindPaste(this.table, this.collapseAction);
      }

      int columnCount = columnModel.getColumnCount();
      int index = 0;
      Container container;

      while(true) {
         if(index < columnCount) {
            TableColumn column = columnModel.getColumn(index);
            container = this.table;
            if(flag == 0) {
               break;
            }

            // With the flag offset non-zero, as it is while TreeItem's flag is 0, model column 0
            // gets 500 and every other column 100; three columns give 500, 100, 100.
            if(this.table.convertColumnIndexToModel(index) == 0) {
               column.setPreferredWidth(500);
               if(flag == 0) {
                  column.setPreferredWidth(100);
               }
            } else {
               column.setPreferredWidth(100);
            }

            ++index;
            if(flag != 0) {
               continue;
            }
         }

         container = this.frame.getContentPane();
         break;
      }

      // On a rebuild the old scroll pane is removed first so only one table is shown.
      if(this.scrollPane != null) {
         container.remove(this.scrollPane);
      }

      this.scrollPane = new JScrollPane(this.table);
      container.add(this.scrollPane, TextUtil.place(labels[1]));
      container.validate();
   }

   /**
    * The root (kind 0) has two branches: kind 1 lists each row module (kind 2) with its groups
    * (kind 3), and kind 4 lists each group (kind 5) with its modules (kind 6), so each
    * module-group pair appears under both.
    */
   private DefaultMutableTreeNode createRootNode() {
      DefaultMutableTreeNode root = new ValueTreeNode(0, this.context);
      root.add(this.createSectionNodes());
      root.add(this.createExtraNode());
      return root;
   }

   private MutableTreeNode createSectionNodes() {
      int flag = TreeItem.getFlag();
      DefinitionRegistry registry = ResourceHub.getMainService();
      DefaultMutableTreeNode node = new ValueTreeNode(1, registry.getRootType());
      Iterator iterator = this.model.getRowModules().iterator();

      while(iterator.hasNext()) {
         ModuleNode module = (ModuleNode)iterator.next();
         if(flag != 0) {
            return node;
         }

         node.add(this.createEntryNode(module));
         if(flag != 0) {
            break;
         }
      }

      return node;
   }

   private DefaultMutableTreeNode createEntryNode(ModuleNode module) {
      DefaultMutableTreeNode node = new ValueTreeNode(2, module);
      int flag = TreeItem.getFlagOffset();
      Iterator iterator = this.model.getGroupsOf(module).iterator();

      while(iterator.hasNext()) {
         NodeGroup group = (NodeGroup)iterator.next();
         if(flag == 0) {
            return node;
         }

         node.add(new ValueTreeNode(3, group, module));
         if(flag == 0) {
            break;
         }
      }

      return node;
   }

   private MutableTreeNode createExtraNode() {
      int flag = TreeItem.getFlagOffset();
      ModuleTree documents = this.context.getDocuments();
      DefaultMutableTreeNode node = new ValueTreeNode(4, documents);
      Iterator iterator = this.model.getAllGroups().iterator();

      while(iterator.hasNext()) {
         NodeGroup group = (NodeGroup)iterator.next();
         if(flag == 0) {
            return node;
         }

         node.add(this.createCategoryNode(group));
         if(flag == 0) {
            break;
         }
      }

      return node;
   }

   private DefaultMutableTreeNode createCategoryNode(NodeGroup group) {
      int flag = TreeItem.getFlag();
      DefaultMutableTreeNode node = new ValueTreeNode(5, group);

      for(ModuleNode module : this.model.getModulesOf(group)) {
         if(flag != 0) {
            return node;
         }

         node.add(new ValueTreeNode(6, module, group));
         if(flag != 0) {
            break;
         }
      }

      return node;
   }

   private void save() {
      if(!this.disposed) {
         // Only a writable window commits; a read-only one just clears the tracker and closes.
         if(!this.readOnly) {
            this.model.commit();
            this.context.reset();
         }

         this.context.getTracker().clear();
         if(this.listener != null) {
            // 0 tells the callback the changes were kept; cancel sends 1.
            this.listener.onResult(0);
         }

         WindowStack.pop(this.context);
         this.disposed = true;
      }
   }

   private void cancel() {
      if(!this.disposed) {
         // Puts the pages back to the state saved in the constructor, undoing the edits made in
         // the window.
         this.context.getPages().restoreState();
         this.context.getTracker().clear();
         if(this.listener != null) {
            this.listener.onResult(1);
         }

         WindowStack.pop(this.context);
         this.disposed = true;
      }
   }

   @Override
   public boolean isChanged() {
      return !this.readOnly && this.modified;
   }

   /**
    * Paste and the +/- keys call this, so it both repaints the table and marks the window
    * modified.
    */
   @Override
   public void refresh() {
      this.tableModel.fireTableDataChanged();
      this.modified = true;
   }

   /**
    * The expanded paths are collected before buildTable replaces the tree, then expanded again on
    * the new tree; with the flag offset non-zero both loops run to the end.
    */
   private void rebuildKeepingExpansion() {
      int flag = TreeItem.getFlagOffset();
      List paths = new ArrayList();
      // Row 0 is the root, so this gathers every expanded path below it.
      Enumeration expanded = this.tree.getExpandedDescendants(this.tree.getPathForRow(0));

      do {
         if(!expanded.hasMoreElements()) {
            this.buildTable();
            break;
         }

         paths.add(expanded.nextElement());
      } while(flag != 0);

      Iterator iterator = paths.iterator();

      do {
         if(!iterator.hasNext()) {
            return;
         }

         TreePath path = (TreePath)iterator.next();
         this.tree.expandPath(path);
      } while(flag != 0);

   }

   /**
    * These static accessors let nested and package classes such as CellAccessor2 reach the
    * window's private state.
    */
   static boolean isReadOnly(TreeTableWindow window) {
      return window.readOnly;
   }

   static RowSelectionRenderer getTree(TreeTableWindow window) {
      return window.tree;
   }

   static MatrixCells getModel(TreeTableWindow window) {
      return window.model;
   }

   static void rebuild(TreeTableWindow window) {
      window.rebuildKeepingExpansion();
   }

   static JTable getTable(TreeTableWindow window) {
      return window.table;
   }

   static CellSource getCellAccessor(TreeTableWindow window) {
      return window.cellAccessor;
   }

   static TreeReportModel getTableModel(TreeTableWindow window) {
      return window.tableModel;
   }

   static Workspace getContext(TreeTableWindow window) {
      return window.context;
   }

   static JFrame getFrame(TreeTableWindow window) {
      return window.frame;
   }

   static String getTitle(TreeTableWindow window) {
      return window.title;
   }

   static void invokeSave(TreeTableWindow window) {
      window.save();
   }

   static void invokeCancel(TreeTableWindow window) {
      window.cancel();
   }

   /** Edit menu, Ctrl+V: writes the cells copied last from the selected cell on (TableActions.paste). */
   static class CollapseAction extends AbstractAction {
      private final TreeTableWindow owner;

      CollapseAction(TreeTableWindow owner) {
         this.owner = owner;
         TextUtil.localize(this);
         setEnabled(!owner.readOnly);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         // The table is refreshed and marked modified only when the paste reports that it wrote
         // something.
         if (TableActions.paste(owner.table, owner.cellAccessor)) {
            owner.refresh();
         }
      }
   }

   /** The table's key binding (KeyShortcuts.bindKeys): selects all cells. */
   static class SelectAllAction extends AbstractAction {
      private final TreeTableWindow owner;

      SelectAllAction(TreeTableWindow owner) {
         this.owner = owner;
         TextUtil.localize(this);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         owner.table.selectAll();
      }
   }

   /** Opens every row of the tree. */
   static class ExpandAllAction extends AbstractAction {
      private final TreeTableWindow owner;

      ExpandAllAction(TreeTableWindow owner) {
         this.owner = owner;
         TextUtil.localize(this);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         // The row count is read again on each pass, so rows revealed by expanding are visited too
         // and the whole tree opens; expanding row 0 of a 1-row tree with two children makes the
         // count 3.
         for (int row = 0; row < owner.tree.getRowCount(); row++) {
            owner.tree.expandRow(row);
         }
         // The table has to learn that the number of rows changed.
         owner.tableModel.fireTableDataChanged();
      }
   }

   /** Closes every row of the tree but the root's. */
   static class CollapseAllAction extends AbstractAction {
      private final TreeTableWindow owner;

      CollapseAllAction(TreeTableWindow owner) {
         this.owner = owner;
         TextUtil.localize(this);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         // Going from the last row up keeps the rows still to visit at their indices, and row 0 is
         // never collapsed; 5 rows collapse 4, 3, 2, 1.
         for (int row = owner.tree.getRowCount() - 1; row > 0; row--) {
            owner.tree.collapseRow(row);
         }
         owner.tableModel.fireTableDataChanged();
      }
   }

   /** Writes the table's rows, as shown, to a CSV file that the user chooses (TreeReportModel.export). */
   static class RefreshAction extends AbstractAction {
      private final TreeTableWindow owner;

      RefreshAction(TreeTableWindow owner) {
         this.owner = owner;
         TextUtil.localize(this);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         TableActions.export(owner.frame, owner.title, owner.tableModel::export);
      }
   }

   /** Builds the tree of rows again from the model, keeping the rows that were open. */
   static class ReloadAction extends AbstractAction {
      private final TreeTableWindow owner;

      ReloadAction(TreeTableWindow owner) {
         this.owner = owner;
         TextUtil.localize(this);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         rebuild(owner);
      }
   }

   /** Keeps the changes (the links too) and closes the window. */
   static class HelpAction extends AbstractAction {
      private final TreeTableWindow owner;

      HelpAction(TreeTableWindow owner) {
         this.owner = owner;
         TextUtil.localize(this);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         invokeSave(owner);
      }
   }

   /** The + and - keys move the selected page's value at the selected step one level up or down. */
   static class TableKeyListener extends KeyAdapter {
      private final TreeTableWindow owner;

      TableKeyListener(TreeTableWindow owner, AccessMarker2 marker) {
         this.owner = owner;
      }

      @Override
      public void keyPressed(KeyEvent event) {
         if (KeyShortcuts.isPlusKey(event)) {
            move(1);
         } else if (KeyShortcuts.isMinusKey(event)) {
            move(-1);
         }
      }

      private void move(int delta) {
         int row = owner.table.getSelectedRow();
         int column = owner.table.getSelectedColumn();
         ValueTreeNode node = owner.tableModel.getRowNode(row);
         // Only kind-2 rows, a row module under the first branch, carry a module whose value can
         // move; group rows and the second branch are ignored.
         if (node == null || node.getKind() != 2) {
            return;
         }
         // The view column is converted to the model column before its Adjustment is looked up.
         Adjustment step = owner.tableModel.getColumnAt(owner.table.convertColumnIndexToModel(column));
         if (step == null) {
            return;
         }
         ((ModuleNode) node.getPrimaryValue()).setPositionIndex(step, delta);
         // refresh fires a full data change, which clears the table's selection, so the selected
         // cell is set again afterwards.
         owner.refresh();
         owner.table.changeSelection(row, column, false, false);
      }
   }

   // ---- FrameCloseListener asks, under the window's title, whether to keep the changes (save) or drop them (cancel)

   @Override
   public String closePrompt() {
      return this.title;
   }

   @Override
   public JFrame closingFrame() {
      return this.frame;
   }

   @Override
   public void keepAndClose() {
      this.save();
   }

   @Override
   public void dropAndClose() {
      this.cancel();
   }
}
