package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a rating on its colour, and a document's label of a row greyed where the document's evaluation does not apply
 * to the row.
 */
class ColumnRenderer extends DefaultTableCellRenderer {
    private final DataTableModel model;

    ColumnRenderer(DataTableModel model) {
        this.model = model;
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    /** A renderer of ratings for a table that is no DataTableModel: every row is shown as applying. */
    ColumnRenderer() {
        this(null);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
            int row, int column) {
        super.getTableCellRendererComponent(table, value, selected, focused, row, column);
        // A rating shows its own colour. Any other cell shows the selection background when
        // selected, else white.
        setBackground(value instanceof Rating ? ((Rating) value).getColor() : selected ? table.getSelectionBackground() : Color.WHITE);
        // typeOf takes a model index, so the view's column is converted first. Without a model
        // there is no evaluator, and every row applies.
        ScoreEvaluator2 evaluator = model == null ? null : model.typeOf(table.convertColumnIndexToModel(column));
        // The row is converted to its model index, so a sorted view still greys the right node.
        boolean applies = evaluator == null || evaluator.isApplicable(model.getNode(table.convertRowIndexToModel(row)));
        setForeground(applies ? table.getForeground() : Color.GRAY);
        return this;
    }
}
