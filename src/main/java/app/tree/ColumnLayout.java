package app.tree;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/** Fits the widths of a table's first columns to their content, so that they keep that width. */
final class ColumnLayout {
    private ColumnLayout() {
    }

    static void apply(JTable table, int columns) {
        // Only the first `columns` columns, or fewer where the table has fewer. A table without
        // rows leaves the width at 0, so the column gets only the spacing and 4.
        for (int column = 0; column < Math.min(columns, table.getColumnCount()); column++) {
            int width = 0;
            for (int row = 0; row < table.getRowCount(); row++) {
                TableCellRenderer renderer = table.getCellRenderer(row, column);
                Component cell = table.prepareRenderer(renderer, row, column);
                width = Math.max(width, cell.getPreferredSize().width);
            }
            TableColumn tableColumn = table.getColumnModel().getColumn(column);
            // For example, a widest cell of 60 and a spacing of 1 give a width of 65.
            tableColumn.setPreferredWidth(width + table.getIntercellSpacing().width + 4);
            // The minimum equals the preferred width, so the column can grow but never gets
            // narrower than its content.
            tableColumn.setMinWidth(tableColumn.getPreferredWidth());
        }
    }
    /** Fits one column, by its model index, to its content and keeps it at that width; no column, no change. */
    static void fixColumn(JTable table, int modelColumn) {
        // The view index is -1 when the model column is not in the view.
        int column = table.convertColumnIndexToView(modelColumn);
        if (column < 0) {
            return;
        }
        int width = 0;
        for (int row = 0; row < table.getRowCount(); row++) {
            Component cell = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
            width = Math.max(width, cell.getPreferredSize().width);
        }
        TableColumn tableColumn = table.getColumnModel().getColumn(column);
        width += table.getIntercellSpacing().width + 4;
        // Minimum, maximum and preferred are all set to the same width, so resizing the table
        // never changes this column.
        tableColumn.setMinWidth(width);
        tableColumn.setMaxWidth(width);
        tableColumn.setPreferredWidth(width);
    }
}
