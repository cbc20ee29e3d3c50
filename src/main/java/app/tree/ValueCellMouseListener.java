/*
 * Handles presses on a TreeTableWindow table. A left click in model column 0 goes to the tree's
 * handleRowClick, and the table data is refreshed when that returns true. A right click, or a
 * double left click in another column, may open an EditDialog2 for the pressed cell.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ValueCellMouseListener extends MouseAdapter {
    private int row;
    private int column;
    private int modelColumn;
    final TreeTableWindow owner;

    private ValueCellMouseListener(TreeTableWindow owner) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        Point point = e.getPoint();
        row = TreeTableWindow.getTable(owner).rowAtPoint(point);
        // A press outside any row gives -1 from rowAtPoint and is ignored.
        if (row < 0) return;
        column = TreeTableWindow.getTable(owner).columnAtPoint(point);
        modelColumn = TreeTableWindow.getTable(owner).convertColumnIndexToModel(column);

        if (e.getButton() == MouseEvent.BUTTON1) {
            handleLeftClick(e);
        }
        if (e.getButton() == MouseEvent.BUTTON3) {
            handleRightClick();
        }
    }

    private void handleLeftClick(MouseEvent e) {
        if (modelColumn == 0) {
            if (TreeTableWindow.getTree(owner).handleRowClick(e, TreeTableWindow.getTable(owner), row)) {
                TreeTableWindow.getTableModel(owner).fireTableDataChanged();
            }
        } else if (e.getClickCount() > 1) {
            handleRightClick();
        }
    }

    private void handleRightClick() {
        if (modelColumn < 1) return;

        // The pressed cell is selected before any check, so a right click selects it even when no
        // dialog follows.
        TreeTableWindow.getTable(owner).changeSelection(this.row, this.column, false, false);
        ValueTreeNode node = TreeTableWindow.getTableModel(owner).getRowNode(row);
        // Only rows of kind 2 are edited; their primary value is cast to ModuleNode, and items
        // that have a children list are skipped.
        if (node.getKind() != 2) return;
        ModuleNode item = (ModuleNode) node.getPrimaryValue();
        if (item == null || item.hasChildrenList()) return;

        Adjustment field = TreeTableWindow.getTableModel(owner).getColumnAt(modelColumn);
        if (field == null) return;

        // The current value comes from the owner's model through getSlot, and it is written back
        // with setSlot only when the dialog reports code 0.
        Slot old = TreeTableWindow.getModel(owner).getSlot(item, field);
        EditDialog2 dlg = new EditDialog2(TreeTableWindow.getFrame(owner), item, field, old);
        dlg.showDialog(code -> {
            if (code == 0) {
                TreeTableWindow.getModel(owner).setSlot(item, field, dlg.getValue());
                owner.refresh();
                // row and column are read from the fields when the callback runs, not when the
                // press happened.
                TreeTableWindow.getTable(owner).changeSelection(this.row, this.column, false, false);
            }
        });
    }

    ValueCellMouseListener(TreeTableWindow owner, AccessMarker2 dummy) { this(owner); }
}
