package app.tree;

import java.awt.Window;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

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
    private final JTable table;
    private final Set<Object> selections = new HashSet<>();
    private final Set<Tab> chosenStyles = new LinkedHashSet<>();
    private JPopupMenu popup;
    private Record alertItem;
    private Record warnItem;

    protected ColumnInfoSource() {
        table = new JTable(this);
        JTableHeader header = table.getTableHeader();
        header.setDefaultRenderer(new ColumnStatusRenderer(this));
        header.addMouseListener(new ColumnMouseHandler(this, null));
    }

    /** The record that the column stands for, or null. */
    abstract Record itemAt(int column);

    /** The style of the column, or null. */
    abstract Tab styleAt(int column);

    /** Reads the document's rows again. */
    void reload() {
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
        source.popup.show(header, 0, header.getHeight());
    }

    static Window getOwnerWindow(ColumnInfoSource source) {
        return SwingUtilities.getWindowAncestor(source.table);
    }
}
