/*
 * Handles presses on a TableWindow2 table. A left click in model column 0 goes to the tree model's
 * handleClick, while a right click, or a double left click in another column, opens an EditDialog2
 * on the pressed cell's value.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableCellMouseListener extends MouseAdapter {
    /**
     * These hold the latest press; they are fields so that the dialog callback can read them
     * later.
     */
    private int row;
    private int column;
    private int modelColumn;
    final TableWindow2 owner;

    private TableCellMouseListener(TableWindow2 owner) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        Point point = e.getPoint();
        row = TableWindow2.getTable(owner).rowAtPoint(point);
        // A press below the last row gives -1 from rowAtPoint and is ignored.
        if (row < 0) return;

        column = TableWindow2.getTable(owner).columnAtPoint(point);
        // Columns can be moved in the view, so the model index decides which column was hit.
        modelColumn = TableWindow2.getTable(owner).convertColumnIndexToModel(column);

        if (e.getButton() == MouseEvent.BUTTON1) {
            handleLeftClick(e);
        }
        if (e.getButton() == MouseEvent.BUTTON3) {
            handleRightClick();
        }
    }

    private void handleLeftClick(MouseEvent e) {
        int flagOffset = Flags.ZERO();
        if (modelColumn == 0) {
            TableWindow2.applyTableSelection(owner);
            // A false result from handleClick ends here without refreshing the table data.
            if (!TableWindow2.getTreeModel(owner).handleClick(e, TableWindow2.getTable(owner), row)) return;
            TableWindow2.getTableModel(owner).fireTableDataChanged();
            if (flagOffset != 0) return;
        }
        if (e.getClickCount() > 1) handleRightClick();
    }

    private void handleRightClick() {
        if (modelColumn < 1) return;
        ModuleNode item = TableWindow2.getTableModel(owner).getObjectAt(row);
        // Items that have a children list are not edited.
        if (item == null || item.hasChildrenList()) return;

        Adjustment field = TableWindow2.getTableModel(owner).getColumnAt(modelColumn);
        if (field == null) return;

        Slot old = item.getPositionValue(field);
        EditDialog2 dlg = new EditDialog2(TableWindow2.getFrame(owner), item, field, old);
        // The callback reads row and column from the fields when it runs, so it restores the
        // selection of the most recent press.
        dlg.showDialog(code -> {
            if (code == 0) {
                item.putPositionValue(field, dlg.getValue());
                owner.refresh();
                TableWindow2.getTable(owner).changeSelection(this.row, this.column, false, false);
            }
        });
    }

    TableCellMouseListener(TableWindow2 owner, RefreshOnPressListener dummy) { this(owner); }
}
