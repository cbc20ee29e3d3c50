package app.tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableWindow {
    private String title;
    private boolean closed;
    private final Workspace session;
    private final JFrame frame;
    private final Callback listener;
    private final boolean editable;
    private SettingTableModel tableModel;
    private RowSelectTableTree rowTable;
    private JTable table;
    private final JButton actionButton;
    private static final String[] labels;

    public TableWindow(Workspace session, Callback listener, String title, GraphicsConfiguration startupGc) {
        int flag = ControlFlags.primary();
        this.closed = false;
        this.listener = listener;
        this.session = session;
        this.editable = !Workspace.isActive(session);
        notifyStart();
        this.title = title;
        this.frame = TextUtil.createFrame(this.title, startupGc);
        this.frame.setDefaultCloseOperation(0);
        this.frame.addWindowListener(new WindowCloseHandler(this, null));
        Container pane = this.frame.getContentPane();
        this.actionButton = new JButton(new PrimaryAction(this));
        CopyAction copyAction = new CopyAction(this);
        PasteAction pasteAction = new PasteAction(this);
        CachedTreeModel rowSource = new CachedTreeModel(session, null);
        this.rowTable = new RowSelectTableTree(rowSource);
        this.rowTable.expandToFill();
        this.tableModel = new SettingTableModel(session, this.rowTable);
        this.table = new JTable(this.tableModel);
        int rowH = Metrics.getRowHeight();
        this.table.setRowHeight(rowH);
        this.rowTable.setRowHeight(rowH);
        this.table.setGridColor(Color.LIGHT_GRAY);
        this.table.setCellSelectionEnabled(true);
        this.table.setSelectionMode(1);
        TableColumnModel colModel = this.table.getColumnModel();
        JTableHeader header = new ColumnTooltipHeader(colModel, this.tableModel.columnTooltips);
        header.setReorderingAllowed(false);
        this.table.setTableHeader(header);
        this.table.setDefaultRenderer(JTree.class, this.rowTable);
        this.table.setDefaultRenderer(Descriptor.class, new TableValueRenderer());
        this.table.addMouseListener(new TableMouseHandler(this, null));
        JScrollPane scroll = new JScrollPane(this.table);
        pane.add(scroll, TextUtil.place(labels[1]));
        JMenuBar menuBar = new JMenuBar();
        this.frame.setJMenuBar(menuBar);
        JMenu fileMenu = new JMenu(TextUtil.applyCase(labels[0], TextCase.Sentence));
        menuBar.add(fileMenu);
        fileMenu.add(new MenuItemAction(this));
        CollapsibleArea collapsible = new CollapsibleArea(1, 1);
        collapsible.setMaximumSize(collapsible.getPreferredSize());
        collapsible.addListener(new SelectionSyncListener2(collapsible, this.rowTable, this.table));
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.add(new NavigateAction(this.rowTable, this.tableModel, collapsible));
        toolbar.add(collapsible);
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(this.actionButton);
        if (!this.editable) {
            KeyShortcuts.bindCopy(this.table, copyAction);
            KeyShortcuts.bindPaste(this.table, pasteAction);
        }
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(session.getView());
        toolbar.add(Box.createHorizontalStrut(10));
        toolbar.add(new HelpAction(this));
        toolbar.add(ButtonFactory.create(labels[4], labels[2]));
        toolbar.add(new SettingsAction(this));
        pane.add(toolbar, TextUtil.place(labels[3]));
        Flags.apply(this.frame);
        int colCount = colModel.getColumnCount();
        int i = 0;
        while (i < colCount) {
            TableColumn column = colModel.getColumn(i);
            int modelCol = this.table.convertColumnIndexToModel(i);
            if (flag == 0) {
                return;
            }
            if (modelCol != 0) {
                column.setPreferredWidth(50);
            } else {
                column.setPreferredWidth(400);
                if (flag == 0) {
                    column.setPreferredWidth(50);
                }
            }
            i++;
            if (flag == 0) {
                break;
            }
        }
        WindowStack.push(session, this.frame);
    }

    private void notifyStart() {
        int flag = ControlFlags.primary();
        Iterator iterator = session.getPages().getAllItems().iterator();
        while (iterator.hasNext()) {
            ((ModuleNode) iterator.next()).saveSettingValues();
            if (flag == 0) {
                break;
            }
        }
    }

    private void notifyStop() {
        int flag = ControlFlags.secondary();
        Iterator iterator = session.getPages().getAllItems().iterator();
        while (iterator.hasNext()) {
            ((ModuleNode) iterator.next()).restoreSettingValues();
            if (flag != 0) {
                break;
            }
        }
    }

    private void close() {
        if (this.closed) {
            return;
        }
        try {
            if (this.listener != null) {
                this.listener.onResult(0);
            }
            this.session.markDirty();
            this.session.clearEntries();
        } catch (Exception e) {
            DialogReporter.reportError(this.title, e);
        } finally {
            WindowStack.pop(this.session);
            this.closed = true;
        }
    }

    private void finish() {
        if (this.closed) {
            return;
        }
        try {
            notifyStop();
            if (this.listener != null) {
                this.listener.onResult(1);
            }
        } catch (Exception e) {
            DialogReporter.reportError(this.title, e);
        } finally {
            WindowStack.pop(this.session);
            this.closed = true;
        }
    }

    private boolean isSelectionEnabled() {
        return !this.editable && this.tableModel.hasSelection();
    }

    static SettingTableModel getTableModel(TableWindow win) {
        return win.tableModel;
    }

    static JButton getActionButton(TableWindow win) {
        return win.actionButton;
    }

    static boolean isEditable(TableWindow win) {
        return win.editable;
    }

    static JTable getTable(TableWindow win) {
        return win.table;
    }

    static Workspace getSession(TableWindow win) {
        return win.session;
    }

    static JFrame getFrame(TableWindow win) {
        return win.frame;
    }

    static String getTitle(TableWindow win) {
        return win.title;
    }

    static void close(TableWindow win) {
        win.close();
    }

    static boolean checkSelection(TableWindow win) {
        return win.isSelectionEnabled();
    }

    static void finish(TableWindow win) {
        win.finish();
    }

    static RowSelectTableTree getRowTable(TableWindow win) {
        return win.rowTable;
    }

    /** Closing the frame drops the values set in the window, as the cancel step does. */
    static class WindowCloseHandler extends WindowAdapter {
        private final TableWindow owner;

        WindowCloseHandler(TableWindow owner, Object marker) {
            this.owner = owner;
        }

        @Override
        public void windowClosing(WindowEvent e) {
            finish(owner);
        }
    }

    /** Edits the value of the selected cells: the first one's value in the value editor, set on all of them. */
    static class PrimaryAction extends AbstractAction {
        private final TableWindow owner;

        PrimaryAction(TableWindow owner) {
            this.owner = owner;
            TextUtil.localize(this);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (!checkSelection(owner)) {
                return;
            }
            ValueEditorPanel panel = new ValueEditorPanel(getSession(owner), getTableModel(owner).selectedValue());
            if (JOptionPane.showConfirmDialog(getFrame(owner), new JScrollPane(panel), getTitle(owner),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, Display.getIcon()) == 0) {
                getTableModel(owner).setSelected(panel.getValue(), panel.getType(), panel.getAmount(),
                        panel.getNote());
            }
        }
    }

    /** Ctrl+C: copies the selected cells' values (TableActions.open). */
    static class CopyAction extends AbstractAction {
        private final TableWindow owner;

        CopyAction(TableWindow owner) {
            this.owner = owner;
            TextUtil.localize(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TableActions.open(getTable(owner), getTableModel(owner));
        }
    }

    /** Ctrl+V: gives the cells from the selected one on the values copied last. */
    static class PasteAction extends AbstractAction {
        private final TableWindow owner;

        PasteAction(TableWindow owner) {
            this.owner = owner;
            TextUtil.localize(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (TableActions.paste(getTable(owner), getTableModel(owner))) {
                getSession(owner).markDirty();
            }
        }
    }

    /**
     * Clicks on the tree column open and select rows; a selection of value cells is what the edit step works on,
     * and a double click on a value cell edits it.
     */
    static class TableMouseHandler extends MouseAdapter {
        private final TableWindow owner;

        TableMouseHandler(TableWindow owner, Object marker) {
            this.owner = owner;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            JTable table = getTable(owner);
            int row = table.rowAtPoint(e.getPoint());
            int column = table.columnAtPoint(e.getPoint());
            if (row >= 0 && column >= 0 && table.convertColumnIndexToModel(column) == 0
                    && getRowTable(owner).handleClick(e, table, row)) {
                getTableModel(owner).fireTableDataChanged();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            JTable table = getTable(owner);
            int[] columns = table.getSelectedColumns();
            for (int i = 0; i < columns.length; i++) {
                columns[i] = table.convertColumnIndexToModel(columns[i]);
            }
            getTableModel(owner).select(table.getSelectedRows(), columns);
            getActionButton(owner).setEnabled(checkSelection(owner));
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            JTable table = getTable(owner);
            int column = table.columnAtPoint(e.getPoint());
            if (e.getClickCount() > 1 && column >= 0 && table.convertColumnIndexToModel(column) > 0) {
                getActionButton(owner).doClick();
            }
        }
    }

    /** File menu: writes the table's rows to a CSV file that the user chooses. */
    static class MenuItemAction extends AbstractAction {
        private final TableWindow owner;

        MenuItemAction(TableWindow owner) {
            this.owner = owner;
            TextUtil.localize(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TableActions.export(getFrame(owner), getTitle(owner), getTableModel(owner)::export);
        }
    }

    /** Shows the whole tree down to the level chosen beside it, and the table with it. */
    static class NavigateAction extends AbstractAction {
        private final ExpandableTree tree;
        private final SettingTableModel model;
        private final CollapsibleArea levels;

        NavigateAction(ExpandableTree tree, SettingTableModel model, CollapsibleArea levels) {
            super("*");
            this.tree = tree;
            this.model = model;
            this.levels = levels;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            tree.clearSelection();
            tree.expandToDepth(levels.getValue(), null, false);
            model.fireTableDataChanged();
        }
    }

    /** Keeps the values set and closes the window. */
    static class HelpAction extends AbstractAction {
        private final TableWindow owner;

        HelpAction(TableWindow owner) {
            this.owner = owner;
            TextUtil.localize(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            close(owner);
        }
    }

    /** Drops the values set in the window (the modules' saved values come back) and closes it. */
    static class SettingsAction extends AbstractAction {
        private final TableWindow owner;

        SettingsAction(TableWindow owner) {
            this.owner = owner;
            TextUtil.localize(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            finish(owner);
        }
    }

    // Decodes the packed label strings: each chunk is prefixed by its length
    // and XORed with a per-part key combined with a 7-entry rotating mask.
    static {
        String[] decoded = new String[5];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int pos = -1;
        int key = 27;
        boolean lastPart = false;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 88;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 114;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 120;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 85;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0005';
            pos = -1;
            key = 116;
            lastPart = true;
        }
        labels = decoded;
    }
}
