package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.Window;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

/**
 * A document's table whose columns stand for records (after its key column) and may carry a style. A click on
 * a column's header chooses its record (left button) or marks it (right button), or takes its style into the
 * chosen styles; the header draws the chosen record red, the marked one green and a chosen style in its accent.
 * Its kinds give the rows, the record and the style of each column.
 */
abstract class ColumnInfoSource extends AbstractTableModel {
    /** The column of the rows' keys, which stands for no record. */
    int keyColumn = 0;
    /*
     * The columns that the mouse handler of the rows (TableRowMouseHandler) tells apart: the key column shows the rows'
     * tree; a document without one of the others leaves it at -1.
     */
    int treeColumn = keyColumn;
    /**
     * Every column index below stays -1 until a subclass sets it. -1 equals no real column index,
     * so a click is never taken as landing in that column.
     */
    int selectColumn = -1;
    int detailsColumn = -1;
    int commentColumn = -1;
    int removeColumn = -1;
    int itemsColumn = -1;
    int passiveColumn = -1;
    private final JTable table;
    private final Set<Object> selections = new HashSet<>();
    /**
     * Keeps the chosen styles in the order they were taken in. getListeners and getFlags both hand
     * out this same live set, so a change through one shows in the other.
     */
    private final Set<Tab> chosenStyles = new LinkedHashSet<>();
    private JPopupMenu popup;
    /**
     * Null for either record means no column is drawn red (alertItem) or green (warnItem).
     */
    private Record alertItem;
    private Record warnItem;

    private final Workspace workspace;
    private final NodeGroup plane;

    /** A document of the workspace that shows the answers of the plane. */
    protected ColumnInfoSource(Workspace workspace, NodeGroup plane) {
        this.workspace = workspace;
        this.plane = plane;
        // JTable reads this model's column count while it is being built, which is before a
        // subclass's constructor has set its own fields.
        table = new JTable(this);
        JTableHeader header = table.getTableHeader();
        header.setDefaultRenderer(new ColumnStatusRenderer(this));
        header.addMouseListener(new ColumnMouseHandler(this, null));
        table.addMouseListener(new TableRowMouseHandler(this));
    }

    /** The tree of the rows, drawn in the key column. */
    abstract RowSelectionRenderer tree();

    abstract Action shareAction();

    abstract Action printAction();

    /** Takes the item out of the document's rows. */
    abstract void remove(TreeNode2 item);

    /** The item of the row (in the tree's column). */
    Object getRowValue(int row) {
        // The row's item is whatever the tree column holds. With treeColumn at the key column,
        // that is the row's key cell.
        return getValueAt(row, treeColumn);
    }

    /** Answers the record of the column with the value for the item, in the document's plane. */
    void assign(TreeNode2 item, int column, CellValue value) {
        Record record = itemAt(column);
        // Nothing is answered without an item, its branch, and a record for the column. The key
        // column stands for no record, so it answers nothing.
        if (item != null && item.getBranch() != null && record != null) {
            // getEvaluator builds a new NodeVisitor on every call.
            getEvaluator(this).assignStrength(item.getBranch(), record, value, false);
            reload();
        }
    }

    /** Takes the item in or leaves it out in the column's style (the other way than it is now). */
    void applyMarker(Assignment assignment, TreeNode2 item) {
        if (item != null) {
            // The marker flips: an item decided NO is taken in, and an item with any other
            // decision is left out.
            assignment.assign(item, assignment.decide(item) == Decision.NO);
            reload();
        }
    }

    /** Takes every row's item in or leaves it out in the column's style. */
    void applyMarkerAll(Assignment assignment, boolean taken) {
        // The table is read again only once, after the loop, rather than once for each row.
        for (int row = 0; row < getRowCount(); row++) {
            assignment.assign(getRowValue(row), taken);
        }
        reload();
    }

    void removeItem(TreeNode2 item) {
        if (item != null) {
            remove(item);
            reload();
        }
    }

    GraphicsConfiguration getGraphicsConfiguration() {
        return table.getGraphicsConfiguration();
    }

    /** The record that the column stands for, or null. */
    abstract Record itemAt(int column);

    /** The style of the column, or null. */
    abstract Tab styleAt(int column);

    /** Reads the document's rows again. */
    void reload() {
        // Every row is read again; the columns stay as they are.
        fireTableDataChanged();
    }

    Record getItem(int column) {
        return itemAt(column);
    }

    /** Chooses the column's record. */
    void selectItem(Record item) {
        alertItem = item;
    }

    /** Marks the column's record. */
    void markItem(Record item) {
        warnItem = item;
    }

    Record getAlertItem() {
        return alertItem;
    }

    Record getWarnItem() {
        return warnItem;
    }

    Tab getDescriptor(int column) {
        return styleAt(column);
    }

    /** The chosen styles. */
    Collection<Tab> getListeners() {
        // The same set that getFlags returns, not a copy.
        return chosenStyles;
    }

    Collection<Tab> getFlags() {
        return chosenStyles;
    }

    void setPopup(JPopupMenu popup) {
        this.popup = popup;
    }

    static JTable getTable(ColumnInfoSource source) {
        return source.table;
    }

    static ColumnInfoSource getModel(ColumnInfoSource source) {
        return source;
    }

    static ColumnInfoSource getInfo(ColumnInfoSource source) {
        return source;
    }

    static ColumnInfoSource getSelectionModel(ColumnInfoSource source) {
        return source;
    }

    static ColumnInfoSource getFlagModel(ColumnInfoSource source) {
        return source;
    }

    /** The rows chosen in the table. */
    static Set<Object> getSelections(ColumnInfoSource source) {
        return source.selections;
    }

    static JTableHeader getHeader(ColumnInfoSource source) {
        return source.table.getTableHeader();
    }

    static JPopupMenu getPopup(ColumnInfoSource source) {
        return source.popup;
    }

    /** Shows the header's menu below the header. */
    static void showPopup(ColumnInfoSource source) {
        JTableHeader header = getHeader(source);
        // The popup must have been given through setPopup first. A y of the header's height places
        // it just below the header.
        source.popup.show(header, 0, header.getHeight());
    }

    static Workspace getProject(ColumnInfoSource source) {
        return source.workspace;
    }

    static NodeGroup getContext(ColumnInfoSource source) {
        return source.plane;
    }

    /** The evaluation of the document's plane over the program's tree. */
    static NodeVisitor getEvaluator(ColumnInfoSource source) {
        // A new evaluator on every call, so none outlives a change of the plane's answers.
        return new NodeVisitor(source.plane, ResourceHub.getDefaultCatalog());
    }

    static RowSelectionRenderer getSelectionHandler(ColumnInfoSource source) {
        return source.tree();
    }

    static Action getShareAction(ColumnInfoSource source) {
        return source.shareAction();
    }

    static Action getPrintAction(ColumnInfoSource source) {
        return source.printAction();
    }

    /** The items at the top of the program's tree for the document's workspace. */
    static List<TreeItem2> getRoot(ColumnInfoSource source) {
        return ResourceHub.getDefaultCatalog().nodesFor(source.workspace);
    }

    /** Whether the document only shows: its workspace takes no changes. */
    static boolean isReadOnly(ColumnInfoSource source) {
        // Read-only exactly when the workspace is not active.
        return !Workspace.isActive(source.workspace);
    }

    static Window getOwnerWindow(ColumnInfoSource source) {
        return SwingUtilities.getWindowAncestor(source.table);
    }
}
