package app.tree;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * The header of a tree table's comment and record columns (see TreeTablePanel): the header as the table draws it,
 * in bold for the panel's current record and in italics for the record it is compared with.
 */
class HeaderRenderer implements TableCellRenderer {
    private final TreeTablePanel panel;

    HeaderRenderer(TreeTablePanel panel) {
        this.panel = panel;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // The table's own header renderer draws the cell so its look stays; only the font style
        // changes.
        Component header = table.getTableHeader().getDefaultRenderer()
                .getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The column is a view index; converting it keeps the right record after the user moves
        // columns.
        Record record = panel.getTableModel().columnKeyAt(table.convertColumnIndexToModel(column));
        int style = Font.PLAIN;
        // Records are compared by identity; bold wins for a record that is both.
        if (record != null && record == panel.getState()) {
            style = Font.BOLD;
        } else if (record != null && record == panel.getDefaultState()) {
            style = Font.ITALIC;
        }
        // The header component may serve other cells, so the style is set on every call, plain
        // included.
        header.setFont(header.getFont().deriveFont(style));
        return header;
    }
}
