/*
 * Moves a row down by one in a TablePanel2's table, or, when built for a TreeViewFrame, moves that
 * frame's selected nodes. The action is enabled only when its owner is not read-only.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/** Moves the selected row down by one. */
class MoveDownAction extends AbstractAction {
    private final TablePanel2 owner;
    /** The pages editor, whose selected nodes the action moves. */
    private TreeViewFrame view;

    MoveDownAction(TablePanel2 owner) {
        this.owner = owner;
        putValue(SMALL_ICON, IconCatalog.getCollapseIcon());
        setEnabled(!TablePanel2.isReadOnly(owner));
    }

    MoveDownAction(TreeViewFrame view) {
        this.owner = null;
        this.view = view;
        setEnabled(!view.isReadOnly());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (view != null) {
            view.moveSelected(false);
            return;
        }
        JTable table = TablePanel2.getTableOf(owner);
        RowTableModel model = TablePanel2.getTableModel(owner);
        // Ends any cell edit before the rows are reordered.
        owner.stopEditing();
        int row = table.getSelectedRow();
        // A row of -1 means no row is selected, and the last row has nothing below it. With 5
        // rows, rows 0 to 3 can move down, while row 4 makes this return.
        if (row < 0 || row > model.getRowCount() - 2) {
            return;
        }
        model.getSource().moveDown(row);
        model.changed();
        // Selects the row in its new place, so pressing again keeps moving it down.
        table.setRowSelectionInterval(row + 1, row + 1);
    }
}
