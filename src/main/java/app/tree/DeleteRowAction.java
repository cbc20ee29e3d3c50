/*
 * Removes the rows selected in a TablePanel2's table from the source behind its model, then tells
 * the model it changed.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/** Removes the selected rows. */
class DeleteRowAction extends AbstractAction {
    private final TablePanel2 owner;

    DeleteRowAction(TablePanel2 owner) {
        this.owner = owner;
        putValue(SMALL_ICON, IconCatalog.getDeleteIcon());
        // The enabled state is read once, from the panel's read-only state when the action is
        // built.
        setEnabled(!TablePanel2.isReadOnly(owner));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JTable table = TablePanel2.getTableOf(owner);
        RowTableModel model = TablePanel2.getTableModel(owner);
        owner.stopEditing();
        model.getSource().removeIndices(table.getSelectedRows());
        model.changed();
    }
}
