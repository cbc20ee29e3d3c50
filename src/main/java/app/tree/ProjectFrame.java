/*
 * Builds one Swing window for a Workspace: a JTable over an EntryTableModel, a RowSelectTableTree
 * that draws its tree column, and a toolbar of actions. The constructor creates the frame, then
 * the tree model, side table and table model, and only then the table, because refreshTable needs
 * the frame's content pane and the model, and the toolbar parts need the table. Toolbar actions
 * and the window listener reach the frame's private state through the static accessors. Closing
 * goes through onCloseRequest, which a confirmation can stop. The static helpers array, read when
 * a frame is built, changes how the first column is set up.
 */
package app.tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

// Window showing a project's table and toolbar.
public class ProjectFrame {

    // Encrypted string table.
    private final static String[] strings;

    /**
     * Negation of Workspace.isActive for the project; the Save, Reload and Export buttons are
     * added only when this is false, that is, when the workspace is active.
     */
    private final boolean editable;
    private final String title;
    private final JFrame frame;
    private final Workspace project;
    private final RowSelectTableTree sideTable;
    private JTable table;
    private final EntryTableModel tableModel;
    private final Callback listener;
    private JScrollPane scrollPane;
    /**
     * Shared by all frames and null until setHelpers gives an array. When it is non-null,
     * refreshTable sets up only the first view column, and the constructor ends by calling
     * TextUtil.setHelpers with a new five-slot array.
     */
    private static TextUtil[] helpers;

    static {
        // Runs before the table is built, so helpers starts null.
        setHelpers(null);
        String[] table = new String[5];
        // Any slot that unpack does not reach still holds a non-null String instead of null.
        Arrays.fill(table, "");
        // The first call fills from slot 0 and returns the next free slot, and the second call
        // starts there, so both blobs land in one table in order.
        int count = unpack("", 7, 121, table, 0);
        unpack("", 16, 18, table, count);
        strings = table;
    }

    // Decodes the length-prefixed entries of a blob into the table.
    private static int unpack(String blob, int length, int key, String[] table, int count) {
        int pos = 0;
        while (blob.length() > 0) {
            char[] chars = blob.substring(pos, pos + length).toCharArray();
            int n = 0;
            do {
                // Each char is XORed with the key and with the mask for its index; with key 121,
                // index 9 uses mask(2) because 9 % 7 is 2, so it is XORed with 121 ^ 100.
                chars[n] ^= key ^ mask(n);
                n++;
            } while (n < chars.length);
            // intern returns the canonical instance, so equal entries share one String object.
            table[count++] = new String(chars).intern();
            pos += length;
            // Stops once the entry just read reaches the blob's end; otherwise the next char is
            // read as a length, not as data.
            if (pos >= blob.length()) {
                return count;
            }
            length = blob.charAt(pos);
            pos++;
        }
        return count;
    }

    // Position-dependent part of the string cipher.
    private static int mask(int index) {
        // Seven fixed values repeat along an entry, chosen by the index modulo 7.
        switch (index % 7) {
            case 0:
                return 40;
            case 1:
                return 98;
            case 2:
                return 100;
            case 3:
                return 123;
            case 4:
                return 43;
            case 5:
                return 53;
            default:
                return 109;
        }
    }

    // Builds the window with its table and toolbar.
    public ProjectFrame(Workspace project, Callback listener, String title, GraphicsConfiguration gc) {
        // Captured first; it decides at the end of the constructor whether TextUtil.setHelpers
        // gets a new array.
        TextUtil[] currentHelpers = getHelpers();
        this.listener = listener;
        this.project = project;
        editable = !Workspace.isActive(project);
        // The stored title is also passed to the settings dialog; the looked-up detail falls back
        // to an empty string.
        this.title = DialogReporter.formatDetail(title, TextUtil.lookupOrDefault(ProjectFrame.strings[1], ""));
        frame = TextUtil.createFrame(this.title, gc);
        // The window does nothing on its own when closed, so the listener added next, which is
        // given this frame, decides what happens.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new MainWindowCloseListener(this, null));
        Container content = frame.getContentPane();
        CachedTreeModel treeModel = new CachedTreeModel(project, null);
        sideTable = new RowSelectTableTree(treeModel);
        sideTable.setRowOffset(2);
        // The model needs the side table and refreshTable needs the model, so these must be built
        // in this order.
        tableModel = new EntryTableModel(this, project, sideTable);
        // Must run before the collapsible area and the tree button below, which are handed the
        // table it creates.
        refreshTable();
        CollapsibleArea areaCollapsior = new CollapsibleArea(1, 1);
        // Capping the maximum at the preferred size stops the toolbar layout from stretching the
        // area into the spare width.
        areaCollapsior.setMaximumSize(areaCollapsior.getPreferredSize());
        areaCollapsior.addListener(new SelectionSyncListener2(areaCollapsior, sideTable, table));
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.add(new TreeToolButton(sideTable, table, areaCollapsior));
        toolbar.add(areaCollapsior);
        // The two glues share the spare width, separating the middle group of buttons from the
        // settings button and the last button.
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(new HelpButton(this));
        if (!editable) {
            toolbar.add(new SaveButton(this));
            toolbar.add(new ReloadButton(this));
            toolbar.add(new ExportButton(this));
        }

        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(new SettingsButton(this));
        toolbar.add(ButtonFactory.create(strings[0], strings[3]));
        content.add(toolbar, TextUtil.place(strings[4]));
        Flags.register(frame);
        // Pushed under the project key; onCloseRequest pops the same key.
        WindowStack.push(project, frame);
        if (currentHelpers != null) {
            TextUtil.setHelpers(new TextUtil[5]);
        }
    }

    // Recreates the table and renderer bindings.
    private void refreshTable() {
        // Each call builds a new JTable over the same model and reassigns table and scrollPane,
        // replacing the old ones in the window.
        table = new JTable(tableModel);
        int rowHeight = Metrics.getRowHeight();
        TextUtil[] currentHelpers = getHelpers();
        table.setRowHeight(rowHeight);
        table.setGridColor(Color.LIGHT_GRAY);
        // The side table gets the same row height so its tree rows line up with the table rows.
        sideTable.setRowHeight(rowHeight);
        JTableHeader prjHead = table.getTableHeader();
        // With reordering off, the view and model column indexes stay equal, so the conversion
        // below returns i.
        prjHead.setReorderingAllowed(false);
        prjHead.addMouseListener(new ColumnDragHandler(this, null));
        table.setCellSelectionEnabled(true);
        table.addMouseListener(new TableMouseHandler(this, null));
        Container content = frame.getContentPane();
        // The first call finds scrollPane null; later calls remove the previous pane so the
        // content pane holds only one.
        if (scrollPane != null) {
            content.remove(scrollPane);
        }

        scrollPane = new JScrollPane(table);
        content.add(scrollPane, TextUtil.place(strings[2]));
        // Cells whose column class is JTree are drawn by the side table.
        table.setDefaultRenderer(JTree.class, sideTable);
        ColumnRenderer columnRenderer = new ColumnRenderer();
        TableColumnModel prjColumnModel = table.getColumnModel();
        int prjLen = prjColumnModel.getColumnCount();
        TableColumn prjColumn = null;
        // With helpers null and four columns, the widths become 400, 50, 50 and 50, and every
        // column but model column 0 gets the shared renderer.
        for (int i = 0; i < prjLen; i++) {
            prjColumn = prjColumnModel.getColumn(i);
            int index = table.convertColumnIndexToModel(i);
            Object colValue = tableModel.getColumnName(index);
            prjColumn.setHeaderValue(colValue);
            if (index == 0) {
                prjColumn.setPreferredWidth(400);
                if (currentHelpers != null) {
                    prjColumn.setPreferredWidth(50);
                    prjColumn.setCellRenderer(columnRenderer);
                }
            }
            else {
                prjColumn.setPreferredWidth(50);
                prjColumn.setCellRenderer(columnRenderer);
            }
            // With helpers set, the loop ends after the first view column, and the others keep
            // JTable defaults.
            if (currentHelpers != null) {
                break;
            }
        }
    }

    // Recreates the table and keeps the window size.
    void repack() {
        refreshTable();
        // pack resizes the window to its preferred size, so the size is saved first and restored
        // after, which lays out the new table without resizing the window.
        Dimension size = frame.getSize();
        frame.pack();
        frame.setSize(size);
    }

    // Closes the view unless the confirmation dialog stops it.
    private void onCloseRequest() {
        // A confirmation is asked only when the model has a source; a true answer keeps the window
        // open and skips both the callback and the pop.
        if (tableModel.hasSource()) {
            boolean hasConfirmDialog = DialogReporter.askConfirmation(frame, project.toString());
            if (hasConfirmDialog) {
                return;
            }
        }

        // listener may be null; it gets result 0 only when closing goes ahead.
        if (listener != null) {
            listener.onResult(0);
        }

        WindowStack.pop(project);
    }

    public static void setHelpers(TextUtil[] helpers) {
        ProjectFrame.helpers = helpers;
    }

    public static TextUtil[] getHelpers() {
        return helpers;
    }

    /**
     * These static accessors take the frame as an argument and give other classes in the package
     * its private fields.
     */
    static JTable getTable(ProjectFrame frame) {
        return frame.table;
    }

    static EntryTableModel getTableModel(ProjectFrame frame) {
        return frame.tableModel;
    }

    static RowSelectTableTree getSideTable(ProjectFrame frame) {
        return frame.sideTable;
    }

    static JFrame getFrame(ProjectFrame frame) {
        return frame.frame;
    }

    static Workspace getProject(ProjectFrame frame) {
        return frame.project;
    }

    static String getTitle(ProjectFrame frame) {
        return frame.title;
    }

    static boolean isEditable(ProjectFrame frame) {
        return frame.editable;
    }

    static void triggerClose(ProjectFrame frame) {
        frame.onCloseRequest();
    }

    /** Shows the help of the selected row's module. */
    static class HelpButton extends AbstractAction {
        private final ProjectFrame owner;

        HelpButton(ProjectFrame owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // getSelectedRow gives -1 when nothing is selected; help is shown only when itemAt
            // returns an item.
            ModuleNode item = owner.tableModel.itemAt(owner.table.getSelectedRow());
            if (item != null) {
                HelpViewer.showTopic(item, owner.frame.getGraphicsConfiguration());
            }
        }
    }

    /** Gives the modules the entries set in the window and closes it. */
    static class SaveButton extends AbstractAction {
        private final ProjectFrame owner;

        SaveButton(ProjectFrame owner) {
            this.owner = owner;
            putValue(SMALL_ICON, IconCatalog.getOkIcon());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Saves before onCloseRequest, so any confirmation there sees the model after the
            // save.
            owner.tableModel.save();
            owner.onCloseRequest();
        }
    }

    /** Drops the entries set in the window. */
    static class ReloadButton extends AbstractAction {
        private final ProjectFrame owner;

        ReloadButton(ProjectFrame owner) {
            this.owner = owner;
            putValue(SMALL_ICON, IconCatalog.getCancelIcon());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The window stays open.
            owner.tableModel.reload();
        }
    }

    /** Copies the table as CSV text, a row a line: the module, its entry and its values at the points. */
    static class ExportButton extends AbstractAction {
        private final ProjectFrame owner;

        ExportButton(ProjectFrame owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            StringWriter text = new StringWriter();
            PrintWriter out = new PrintWriter(text);
            CsvWriter csv = new CsvWriter(out, owner.project);
            EntryTableModel model = owner.tableModel;
            // Starts after the HEAD_ROWS header rows and writes the row's item in place of column
            // 0, then columns 1 onward. With three columns, each line holds the item and two
            // values.
            for (int row = EntryTableModel.HEAD_ROWS; row < model.getRowCount(); row++) {
                csv.writeValue(model.itemAt(row));
                for (int column = 1; column < model.getColumnCount(); column++) {
                    csv.writeValue(model.getValueAt(row, column));
                }
                csv.endRow();
            }
            // Flushed so that everything written reaches the StringWriter before its text is read.
            out.flush();
            // Replaces the system clipboard contents, with no owner to tell when they are replaced
            // later.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text.toString()), null);
        }
    }

    /** Opens the workspace's settings. */
    static class SettingsButton extends AbstractAction {
        private final ProjectFrame owner;

        SettingsButton(ProjectFrame owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The dialog is given the workspace, the title and this frame's graphics
            // configuration; no reference to it is kept.
            new SettingsDialog(owner.project, null, owner.title, owner.frame.getGraphicsConfiguration());
        }
    }
}
