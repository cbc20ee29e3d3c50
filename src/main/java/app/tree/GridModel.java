package app.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * The table of DataTablePanel2: one item's ratings, a row for each plane (scope) that has an evaluation, and
 * after the plane's name a column for each record of the workspace.
 */
class GridModel extends AbstractTableModel {
    /** The columns on the left whose width is fitted to their content. */
    final int fixedColumns = 1;
    private final Workspace data;
    private final Map<NodeGroup, NodeVisitor> handlers;
    private final TreeItem2 item;
    private final List<NodeGroup> planes;

    GridModel(Workspace data, Map<NodeGroup, NodeVisitor> handlers, TreeItem2 item) {
        this.data = data;
        this.handlers = handlers;
        this.item = item;
        // The row order starts as the map's key order; sortBy reorders this copy only, never the
        // map.
        this.planes = new ArrayList<>(handlers.keySet());
    }

    /** The evaluation of a row's plane. */
    NodeVisitor handlerAt(int row) {
        return handlers.get(planes.get(row));
    }

    /** The item whose ratings the table shows. */
    TreeItem2 rowObject() {
        return item;
    }

    /** The record of a column, or null for the plane's name. */
    Record columnKeyAt(int column) {
        // With one fixed column, column c shows record c - 1.
        return column < fixedColumns ? null : data.getBuffers().getItems().get(column - fixedColumns);
    }

    /** Orders the rows by their rating in the column, the weakest first; the plane names for the name column. */
    void sortBy(int column) {
        Record record = columnKeyAt(column);
        if (record == null) {
            // String.valueOf turns a null name into the word "null", which then sorts as that
            // text.
            planes.sort((a, b) -> String.valueOf(a.getName()).compareTo(String.valueOf(b.getName())));
        } else {
            // Integer.compare cannot overflow, even with the MIN_VALUE ranks below.
            planes.sort((a, b) -> Integer.compare(rankOf(a, record), rankOf(b, record)));
        }
        // Every row may have moved, so the whole table is redrawn.
        fireTableDataChanged();
    }

    private int rankOf(NodeGroup plane, Record record) {
        CreditRating rating = handlers.get(plane).resultFor(item, record);
        // A missing or not applicable rating ranks as Integer.MIN_VALUE, so those rows come first.
        return CreditRating.isNullOrNotApplicable(rating) ? Integer.MIN_VALUE : rating.requirePrimary().rank();
    }

    @Override
    public int getRowCount() {
        return planes.size();
    }

    @Override
    public int getColumnCount() {
        return fixedColumns + data.getBuffers().getItems().size();
    }

    @Override
    public String getColumnName(int column) {
        Record record = columnKeyAt(column);
        return record == null ? "" : record.getTitle();
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column < fixedColumns ? String.class : CreditRating.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column < fixedColumns) {
            // The name column shows the plane itself; the rating columns ask its evaluation.
            return planes.get(row).getName();
        }
        return handlerAt(row).resultFor(item, columnKeyAt(column));
    }
}
