package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.table.TableColumnModel;

/**
 * The header of a TablePanel's table: a click on the tick column's header ticks every row shown, or, when some are
 * ticked, takes every tick away.
 */
class SelectionTracker extends MouseAdapter {
    private final TablePanel panel;
    private final TableColumnModel columns;

    SelectionTracker(TablePanel panel, TableColumnModel columns) {
        this.panel = panel;
        this.columns = columns;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        int column = columns.getColumnIndexAtX(event.getX());
        // A click beside the columns gives -1. The tick column is found by its model index 0, so
        // moving columns doesn't change this.
        if (column < 0 || columns.getColumn(column).getModelIndex() != 0) {
            return;
        }
        Set selection = TablePanel.getSelection(panel);
        // It is all or nothing: a single tick makes the click clear every tick.
        if (selection.isEmpty()) {
            ResultTreeTableModel rows = TablePanel.getTableModel(panel);
            for (int row = 0; row < rows.getRowCount(); row++) {
                Object item = rows.getUserObjectAt(row);
                // Rows without an item are left unticked.
                if (item != null) {
                    selection.add(item);
                }
            }
        } else {
            selection.clear();
        }
        // The owner is told after either change.
        TablePanel.getOwner(panel).notifyChanged();
    }
}
