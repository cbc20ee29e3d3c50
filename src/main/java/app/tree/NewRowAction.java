/*
 * Inserts a blank row into a TablePanel2's table source after the selected row, or at the end when
 * none is selected, then selects that new row; the action is disabled while the panel is
 * read-only.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/** Adds an empty row below the selected one, or at the end. */
class NewRowAction extends AbstractAction {
    private final TablePanel2 owner;

    NewRowAction(TablePanel2 owner) {
        this.owner = owner;
        putValue(SMALL_ICON, IconCatalog.getAddIcon());
        setEnabled(!TablePanel2.isReadOnly(owner));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JTable table = TablePanel2.getTableOf(owner);
        RowTableModel model = TablePanel2.getTableModel(owner);
        // Ends any cell edit before the rows shift, so the edit does not land on the wrong row.
        owner.stopEditing();
        int row = table.getSelectedRow();
        model.getSource().insertBlankAt(row);
        model.changed();
        // With row 2 selected the blank row becomes row 3; with no selection (-1) it is the last
        // row.
        int added = row < 0 ? model.getRowCount() - 1 : row + 1;
        table.setRowSelectionInterval(added, added);
    }
}
