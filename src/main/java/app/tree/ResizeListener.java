/*
 * Refits the panel's table on each action event by fetching it through DataTablePanel.getTable and
 * passing it with its full column count to ColumnLayout.apply.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

/** Fits every column of DataTablePanel's table to its content. */
class ResizeListener implements ActionListener {
    private final DataTablePanel panel;

    ResizeListener(DataTablePanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JTable table = DataTablePanel.getTable(panel);
        ColumnLayout.apply(table, table.getColumnCount());
    }
}
