package app.tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JButton;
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

public class TableWindow {
    private String title;
    private boolean closed;
    private final Workspace session;
    private final JFrame frame;
    private final Callback listener;
    private final boolean editable;
    private TreeTableModel tableModel;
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
        this.rowTable.initialize();
        this.tableModel = new TreeTableModel(session, this.rowTable);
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
        pane.add(scroll, labels[1]);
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
        toolbar.add(ButtonFactory.createButton(labels[4], labels[2]));
        toolbar.add(new SettingsAction(this));
        pane.add(toolbar, labels[3]);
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
        Iterator iterator = session.getPages().getItems().iterator();
        while (iterator.hasNext()) {
            ((ModuleNode) iterator.next()).saveSettings();
            if (flag == 0) {
                break;
            }
        }
    }

    private void notifyStop() {
        int flag = ControlFlags.secondary();
        Iterator iterator = session.getPages().getItems().iterator();
        while (iterator.hasNext()) {
            ((ModuleNode) iterator.next()).restoreSettings();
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

    static TreeTableModel getTableModel(TableWindow win) {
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

    // Decodes the packed label strings: each chunk is prefixed by its length
    // and XORed with a per-part key combined with a 7-entry rotating mask.
    static {
        String[] decoded = new String[5];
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
