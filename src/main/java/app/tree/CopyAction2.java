/*
 * Builds tab-separated text from the rows selected in the owner's table and puts it on the system
 * clipboard.
 */
package app.tree;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/** Copies the selected rows of a TablePanel2 to the clipboard, a line a row, its cells apart by tabs. */
class CopyAction2 extends AbstractAction {
    private final TablePanel2 owner;

    CopyAction2(TablePanel2 owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JTable table = TablePanel2.getTableOf(owner);
        RowTableModel model = TablePanel2.getTableModel(owner);
        StringBuilder text = new StringBuilder();
        for (int row : table.getSelectedRows()) {
            // Each selected index is looked up directly in the model's source list. That row's
            // header field then gives the key, value and comment of the line.
            HeaderField field = model.getSource().get(row);
            text.append(field.getKey()).append('\t').append(field.getValue()).append('\t').append(field.getComment())
                    .append('\n');
        }
        // With no rows selected, the clipboard is left unchanged.
        if (text.length() > 0) {
            StringSelection selection = new StringSelection(text.toString());
            // The selection also serves as its own clipboard owner.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
        }
    }
}
