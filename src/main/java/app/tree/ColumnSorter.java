package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

/** Orders the rows of DataTablePanel2's table by the column that holds the focus. */
class ColumnSorter implements ActionListener {
    private final DataTablePanel2 panel;

    ColumnSorter(DataTablePanel2 panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JTable table = DataTablePanel2.getTable(panel);
        // -1 when no column is selected; nothing is sorted then.
        int column = table.getSelectedColumn();
        if (column >= 0) {
            // sortBy takes a model index, not a view index.
            DataTablePanel2.getTableModel(panel).sortBy(table.convertColumnIndexToModel(column));
        }
    }
}
