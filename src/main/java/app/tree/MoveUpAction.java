/*
 * Moves a row up by one in a TablePanel2's table, or, when built for a TreeViewFrame, moves that
 * frame's selected nodes. The action is enabled only when its owner is not read-only.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/** Moves the selected row up by one. */
class MoveUpAction extends AbstractAction {
    private final TablePanel2 owner;
    /** The pages editor, whose selected nodes the action moves. */
    private TreeViewFrame view;

    MoveUpAction(TablePanel2 owner) {
        this.owner = owner;
        putValue(SMALL_ICON, IconCatalog.getExpandIcon());
        setEnabled(!TablePanel2.isReadOnly(owner));
    }

    MoveUpAction(TreeViewFrame view) {
        this.owner = null;
        this.view = view;
        setEnabled(!view.isReadOnly());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (view != null) {
            view.moveSelected(true);
            return;
        }
        JTable table = TablePanel2.getTableOf(owner);
        RowTableModel model = TablePanel2.getTableModel(owner);
        // Ends any cell edit before the rows are reordered.
        owner.stopEditing();
        int row = table.getSelectedRow();
        // Row 0 has nothing above it, and -1 means no row is selected, so both cases return
        // without a change.
        if (row < 1) {
            return;
        }
        model.getSource().moveUp(row);
        model.changed();
        // Selects the row in its new place, so pressing again keeps moving it up.
        table.setRowSelectionInterval(row - 1, row - 1);
    }
}
