/*
 * Answers a double click on a cell of the panel's table by opening a HelpDialog that shows the
 * clicked node's text and what the clicked column's evaluator says of it. Single clicks, clicks
 * outside any cell and columns without an evaluator do nothing.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/** A double click on a row of DataTablePanel tells, in a HelpDialog, how the clicked column's document sees the row. */
class RowClickListener extends MouseAdapter {
    private final DataTablePanel panel;

    RowClickListener(DataTablePanel panel, AccessTag tag) {
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        JTable table = DataTablePanel.getTable(panel);
        int row = table.rowAtPoint(e.getPoint());
        int column = table.columnAtPoint(e.getPoint());
        if (e.getClickCount() < 2 || row < 0 || column < 0) {
            return;
        }
        DataTableModel model = DataTablePanel.getTableModel(panel);
        // View indices are converted to model indices so that sorted rows or moved columns still
        // reach the right evaluator and node.
        ScoreEvaluator2 evaluator = model.typeOf(table.convertColumnIndexToModel(column));
        if (evaluator == null) {
            return;
        }
        Node node = model.getNode(table.convertRowIndexToModel(row));
        new HelpDialog(node.getText(), evaluator.describe(node), TextUtil.configurationOf(e)).send();
    }
}
