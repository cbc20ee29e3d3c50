/*
 * Key listener for a TableWindow2 table: the plus key moves the ModuleNode in the selected row by
 * +1 along the selected column's Adjustment, and the minus key moves it by -1, then the window
 * refreshes and the same cell is selected again.
 */
package app.tree;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TableKeyHandler extends KeyAdapter {

    final TableWindow2 owner;

    private TableKeyHandler(TableWindow2 owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        int count = TreeItem.getFlag();
        if (KeyShortcuts.isPlusKey(event)) {
            moveSelection(1);
            // When TreeItem.getFlag() is 0, a plus press ends here; otherwise the minus check
            // below still runs for the same event.
            if (count == 0) {
                return;
            }
        }

        if (KeyShortcuts.isMinusKey(event)) {
            moveSelection(-1);
        }
    }

    private void moveSelection(int delta) {
        int selectedRow = TableWindow2.getTable(this.owner).getSelectedRow();
        int selectedColumn = TableWindow2.getTable(this.owner).getSelectedColumn();
        Object o = TableWindow2.getTableModel(this.owner).getRowObject(selectedRow);
        if (o == null) {
            return;
        }
        if (!(o instanceof ModuleNode)) {
            return;
        }

        ModuleNode module=(ModuleNode) o;

        Adjustment key = TableWindow2.getTableModel(this.owner).getColumnAt(selectedColumn);
        if (key == null) {
            return;
        }

        // The column's Adjustment picks what is shifted and delta gives the direction and step.
        module.setPositionIndex(key, delta);
        this.owner.refresh();
        // refresh can lose the selection, so the saved row and column are restored without
        // toggling or extending.
        TableWindow2.getTable(this.owner).changeSelection(selectedRow, selectedColumn, false, false);
    }

    /**
     * The marker argument is unused; this only calls the private constructor.
     */
    TableKeyHandler(TableWindow2 owner, RefreshOnPressListener marker) {
        this(owner);
    }
}
