package app.tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TableWindow2 implements TrackedWindow
{
    public TableWindow2(Workspace session, Callback listener, String title,
            GraphicsConfiguration configuration_)
    {
        // shared flag kept by TreeItem; a non-zero value cuts the column setup short
        int mode = TreeItem.getFlag();
        this.logger = NameRegistry.getNoneEntry();
        this.listener = listener;
        this.session = session;
        this.readOnly = !Workspace.isActive(session);
        session.getPages().saveState();
        selection = new LinkIndex();
        this.title = DialogReporter.formatDetail(title, TextUtil.localize(labels[0]));
        frame = TextUtil.createFrame(this.title, configuration_);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new ProjectDialogCloseListener(this, null));
        Container fcon = frame.getContentPane();
        cellSource = new CellAccessor(this, null);
        SelectAction actionCopy = new SelectAction(this);
        PasteAction actionPaste = new PasteAction(this);
        KeyAction actionLabel = new KeyAction(this);
        final boolean show = !readOnly;
        if (show)
        {
            JMenuBar bar = new JMenuBar();
            frame.setJMenuBar(bar);
            JMenu menu;
            menu = new JMenu(TextUtil.localizeCased(labels[3], TextCase.Sentence));
            bar.add(menu);
            menu.add(actionCopy);
            menu.add(actionPaste);
            menu = new JMenu(TextUtil.localizeCased(labels[5], TextCase.Sentence));
            bar.add(menu);
            menu.add(new SelectMatchesAction(this));
            menu.add(new ComputeSelectedAction(this));
            menu = new JMenu(TextUtil.localizeCased(labels[4], TextCase.Sentence));
            bar.add(menu);
            menu.add(new ThirdMenuFirstAction(this));
            menu.add(new ThirdMenuSecondAction(this));
            menu = new JMenu(TextUtil.localizeCased(labels[6], TextCase.Sentence));
            bar.add(menu);
            menu.add(new LastMenuAction(this));
        }
        final CachedTreeModel tm = new CachedTreeModel(session, null);
        treeModel = new RowSelectTableTree(tm);
        treeModel.expandToFill();
        tableModel = new HighlightTableModel(session, treeModel);
        treeModel.setOverlayPainter(tableModel);
        table = new JTable(tableModel);
        int h = Metrics.getRowHeight();
        table.setRowHeight(h);
        treeModel.setRowHeight(h);
        table.setGridColor(Color.LIGHT_GRAY);
        TableColumnModel cm = table.getColumnModel();
        JTableHeader th = table.getTableHeader();
        th.setReorderingAllowed(false);
        th.addMouseListener(new RefreshOnPressListener(this));
        table.setDefaultRenderer(JTree.class, treeModel);
        table.setDefaultRenderer(Quantity.class, new HighlightTableCellRenderer(
                session, selection));
        table.setCellSelectionEnabled(true);
        table.addMouseListener(new TableCellMouseListener(this, null));
        if (session.isEditable())
            table.addKeyListener(new TableKeyHandler(this, null));
        if (show)
        {
            KeyShortcuts.bindKeys(table, actionLabel);
            KeyShortcuts.bindCopy(table, actionCopy);
            KeyShortcuts.bindPaste(table, actionPaste);
        }
        JScrollPane pane = new JScrollPane(table);
        fcon.add(pane, TextUtil.place(labels[8]));
        CollapsibleArea collapsible = new CollapsibleArea(1, 1);
        collapsible.setMaximumSize(collapsible.getPreferredSize());
        collapsible.addListener(new SelectionSyncListener2(collapsible, treeModel, table));
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);
        tb.add(new TreeToolButton(treeModel, table, collapsible));
        tb.add(collapsible);
        tb.add(Box.createHorizontalGlue());
        tb.add(new EditItemAction(this));
        tb.add(Box.createHorizontalStrut(10));
        tb.add(new ToolbarSecondAction(this));
        tb.add(Box.createHorizontalStrut(10));
        tb.add(new ToolbarThirdAction(this));
        tb.add(Box.createHorizontalGlue());
        tb.add(session.getView());
        tb.add(Box.createHorizontalStrut(10));
        tb.add(new ToolbarFourthAction(this));
        tb.add(ButtonFactory.create(labels[2], labels[1]));
        tb.add(new ToolbarLastAction(this));
        fcon.add(tb, TextUtil.place(labels[7]));
        Flags.fit(frame);
        int ncols = cm.getColumnCount();
        int col;
        boolean interrupted = false;
        for (col = 0; col < ncols; col++)
        {
            TableColumn column = cm.getColumn(col);
            int mcol = table.convertColumnIndexToModel(col);
            if (mode != 0)
            {
                interrupted = true;
                break;
            }
            if (mcol == 0)
            {
                column.setPreferredWidth(400);
                if (mode != 0)
                {
                    column.setPreferredWidth(50);
                }
            } else
                column.setPreferredWidth(50);
        }
        if (!interrupted)
            WindowStack.push(session, frame);
        if (TextUtil.current() != null)
        {
            mode++;
            TreeItem.setFlag(mode);
        }
    }

    private void closeWindow()
    {
        if (closed)
            return;
        ActiveWindows.remove(frame);
        if (!readOnly)
        {
            try
            {
                session.getPages().activate();
                session.reset();
                closed = true;
            } catch (Exception e)
            {
                DialogReporter.reportError(title, e);
            }
        }
        session.getTracker().release();
        if (listener != null)
            listener.onResult(0);
        WindowStack.pop(session);
    }

    private void disposeWindow()
    {
        if (closed)
            return;
        ActiveWindows.remove(frame);
        session.getPages().restoreState();
        session.getTracker().release();
        if (listener != null)
            listener.onResult(1);
        WindowStack.pop(session);
        closed = true;
    }

    @Override
    public boolean isModified()
    {
        return !readOnly && modified;
    }

    @Override
    public void refresh()
    {
        if (readOnly)
            return;
        tableModel.fireTableDataChanged();
        modified = true;
    }

    private void buildPathIndex()
    {
        pathIndex = new HashMap<Object, TreePath>();
        TreeModel m = treeModel.getModel();
        Object root = m.getRoot();
        if (!(root instanceof TreeItem))
            return;
        indexPaths((TreeItem) root);
    }

    private void indexPaths(TreeItem node)
    {
        Object value = node.getValue();
        TreePath p = new TreePath(node.getPath());
        int loopFlag = TreeItem.getFlagOffset();
        pathIndex.put(value, p);
        for (Object child : node.getChildren())
        {
            if (child instanceof TreeItem)
                indexPaths((TreeItem) child);
            if (loopFlag == 0)
                break;
        }
    }

    private void applySelection()
    {
        final int[] rows = table.getSelectedRows();
        int mode = TreeItem.getFlag();
        Set<ModuleNode> set = new HashSet<ModuleNode>();
        boolean empty = true;
        boolean interrupted = false;
        for (int row : rows)
        {
            final Object obj = tableModel.getRowObject(row);
            if (mode != 0)
            {
                empty = obj instanceof ModuleNode;
                interrupted = true;
                break;
            }
            if (obj instanceof ModuleNode)
            {
                set.add((ModuleNode) obj);
            }
        }
        if (!interrupted)
            empty = set.isEmpty();
        if (empty)
            return;
        tableModel.setSelection(set);
    }

    static LinkIndex getSelection(TableWindow2 window)
    {
        return window.selection;
    }

    static HighlightTableModel getTableModel(TableWindow2 window)
    {
        return window.tableModel;
    }

    static boolean isReadOnly(TableWindow2 window)
    {
        return window.readOnly;
    }

    static JTable getTable(TableWindow2 window)
    {
        return window.table;
    }

    static CellSource getCellSource(TableWindow2 window)
    {
        return window.cellSource;
    }

    static JFrame getFrame(TableWindow2 window)
    {
        return window.frame;
    }

    static Workspace getSession(TableWindow2 window)
    {
        return window.session;
    }

    static CatalogKey getLogger(TableWindow2 window)
    {
        return window.logger;
    }

    static String getTitle(TableWindow2 window)
    {
        return window.title;
    }

    static void requestClose(TableWindow2 window)
    {
        window.closeWindow();
    }

    static void requestDispose(TableWindow2 window)
    {
        window.disposeWindow();
    }

    static RowSelectTableTree getTreeModel(TableWindow2 window)
    {
        return window.treeModel;
    }

    static Map getPathIndex(TableWindow2 window)
    {
        return window.pathIndex;
    }

    static void rebuildPathIndex(TableWindow2 window)
    {
        window.buildPathIndex();
    }

    static void applyTableSelection(TableWindow2 window)
    {
        window.applySelection();
    }

    /** Edit menu, Ctrl+C: copies the selected value cells (TableActions.open). */
    static class SelectAction extends AbstractAction
    {
        private final TableWindow2 owner;

        SelectAction(TableWindow2 owner)
        {
            this.owner = owner;
            TextUtil.localize(this);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            TableActions.open(getTable(owner), getCellSource(owner));
        }
    }

    /** Edit menu, Ctrl+V: writes the cells copied last from the selected cell on, where the window may change. */
    static class PasteAction extends AbstractAction
    {
        private final TableWindow2 owner;

        PasteAction(TableWindow2 owner)
        {
            this.owner = owner;
            TextUtil.localize(this);
            setEnabled(!isReadOnly(owner));
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (TableActions.paste(getTable(owner), getCellSource(owner)))
                owner.refresh();
        }
    }

    /** The table's key binding (KeyShortcuts.bindKeys): selects all cells. */
    static class KeyAction extends AbstractAction
    {
        private final TableWindow2 owner;

        KeyAction(TableWindow2 owner)
        {
            this.owner = owner;
            TextUtil.localize(this);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            getTable(owner).selectAll();
        }
    }

    /** Shows each item's own values at the steps (HighlightTableModel's flat view, the first one). */
    static class ThirdMenuFirstAction extends AbstractAction
    {
        private final TableWindow2 owner;

        ThirdMenuFirstAction(TableWindow2 owner)
        {
            this.owner = owner;
            TextUtil.localize(this);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            getTableModel(owner).setFlat();
            getTableModel(owner).fireTableDataChanged();
        }
    }

    /** Shows the values that the items reach at the steps, marking those above their own. */
    static class ThirdMenuSecondAction extends AbstractAction
    {
        private final TableWindow2 owner;

        ThirdMenuSecondAction(TableWindow2 owner)
        {
            this.owner = owner;
            TextUtil.localize(this);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            getTableModel(owner).clearFlat();
            getTableModel(owner).fireTableDataChanged();
        }
    }

    /** Writes the table's rows, as shown, to a CSV file that the user chooses. */
    static class LastMenuAction extends AbstractAction
    {
        private final TableWindow2 owner;

        LastMenuAction(TableWindow2 owner)
        {
            this.owner = owner;
            TextUtil.localize(this);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            TableActions.export(getFrame(owner), getTitle(owner), getTableModel(owner)::export);
        }
    }

    /** Reads the tree of rows again, keeping the rows that were open. */
    static class ToolbarSecondAction extends AbstractAction
    {
        private final TableWindow2 owner;

        ToolbarSecondAction(TableWindow2 owner)
        {
            this.owner = owner;
            TextUtil.localize(this);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            getTreeModel(owner).expandAll();
            owner.pathIndex = null;
            getTableModel(owner).fireTableDataChanged();
        }
    }

    /**
     * Marks the items that the selected row's item links to (LinkIndex.index): the item in blue, the ones it
     * reaches in dark grey; a click on the table's header clears the marks (RefreshOnPressListener).
     */
    static class ToolbarThirdAction extends AbstractAction
    {
        private final TableWindow2 owner;

        ToolbarThirdAction(TableWindow2 owner)
        {
            this.owner = owner;
            TextUtil.localize(this);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            ModuleNode item = getTableModel(owner).getObjectAt(getTable(owner).getSelectedRow());
            if (item == null)
                return;
            getSelection(owner).index(item);
            getTable(owner).repaint();
        }
    }

    /** Keeps the changes and closes the window. */
    static class ToolbarFourthAction extends AbstractAction
    {
        private final TableWindow2 owner;

        ToolbarFourthAction(TableWindow2 owner)
        {
            this.owner = owner;
            TextUtil.localize(this);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            requestClose(owner);
        }
    }

    /** Drops the changes and closes the window, asking first where there are changes. */
    static class ToolbarLastAction extends AbstractAction
    {
        private final TableWindow2 owner;

        ToolbarLastAction(TableWindow2 owner)
        {
            this.owner = owner;
            TextUtil.localize(this);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (!owner.isModified() || !DialogReporter.askConfirmation(getFrame(owner), getTitle(owner)))
                requestDispose(owner);
        }
    }

    private boolean closed;

    private final CatalogKey logger;

    private final boolean readOnly;

    private final Callback listener;

    private final Workspace session;

    private final CellSource cellSource;

    private final JFrame frame;

    private final JTable table;

    private final RowSelectTableTree treeModel;

    private final HighlightTableModel tableModel;

    private boolean modified;

    private final String title;

    private final LinkIndex selection;

    private Map<Object, TreePath> pathIndex;

    private static final String[] labels;

    // Decodes the label table from its two encoded blocks.
    static
    {
        String[] decoded = new String[9];
        Arrays.fill(decoded, "");
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0010';
        int pos = -1;
        int key = 26;
        boolean lastBlob = false;
        while (blobLength > 0)
        {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                case 0:
                    mask = 13;
                    break;
                case 1:
                    mask = 52;
                    break;
                case 2:
                    mask = 5;
                    break;
                case 3:
                    mask = 82;
                    break;
                case 4:
                    mask = 46;
                    break;
                case 5:
                    mask = 96;
                    break;
                default:
                    mask = 79;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blobLength)
            {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob)
                break;
            blob = "";
            blobLength = "".length();
            chunkLength = '\u0005';
            pos = -1;
            key = 4;
            lastBlob = true;
        }
        labels = decoded;
    }
}
