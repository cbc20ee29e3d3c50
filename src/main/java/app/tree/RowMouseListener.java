package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The mouse on the rows of an item browser's table: a click on the tree column opens or selects rows as the tree
 * does; a click on the tick column ticks or unticks the row, where the browser lets the ticks change.
 */
class RowMouseListener extends MouseAdapter {
    final ItemBrowser owner;

    RowMouseListener(ItemBrowser owner) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        int row = ItemBrowser.getTable(owner).rowAtPoint(e.getPoint());
        // A press below the last row does nothing.
        if (row < 0) {
            return;
        }
        // A press outside any column gives -1, which matches neither column below.
        int column = ItemBrowser.getTable(owner).convertColumnIndexToModel(ItemBrowser.getTable(owner).columnAtPoint(e.getPoint()));
        ColumnIndex model = ItemBrowser.getTableModel(owner);
        if (column == ColumnIndex.TREE_COLUMN) {
            // The whole table is refreshed only when the tree reports a change, since opening or
            // closing rows changes the row count.
            if (ItemBrowser.getTree(owner).handleRowClick(e, ItemBrowser.getTable(owner), row)) {
                model.fireTableDataChanged();
            }
        } else if (column == ColumnIndex.SELECTION && !ItemBrowser.isRestricted(owner)) {
            Object value = model.rowObject(row);
            // remove answers false for an unticked row, which is then added; this toggles the
            // tick.
            if (!ItemBrowser.getSelection(owner).remove(value)) {
                ItemBrowser.getSelection(owner).add(value);
            }
            // Only the clicked row is repainted.
            model.fireTableRowsUpdated(row, row);
        }
    }
}
