/*
 * Inserts clipboard lines into a TablePanel2's source list as HeaderFields, one for each non-blank
 * line, then refreshes the model; the action is disabled for a read-only panel.
 */
package app.tree;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/** Inserts the rows on the clipboard, as CopyAction2 puts them there, below the selected row of a TablePanel2. */
class PasteAction2 extends AbstractAction {
    private final TablePanel2 owner;

    PasteAction2(TablePanel2 owner) {
        this.owner = owner;
        setEnabled(!TablePanel2.isReadOnly(owner));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String text;
        try {
            text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (Exception ex) {
            // If the clipboard holds no text or cannot be read, nothing changes.
            return;
        }
        JTable table = TablePanel2.getTableOf(owner);
        RowTableModel model = TablePanel2.getTableModel(owner);
        owner.stopEditing();
        List<HeaderField> fields = model.getSource().getEntries();
        // With no row selected, the rows go at the end; if row 2 is selected, they go in from
        // index 3, and at grows so the lines keep their order.
        int at = table.getSelectedRow() < 0 ? fields.size() : table.getSelectedRow() + 1;
        for (String line : text.split("\n")) {
            if (line.isBlank()) {
                continue;
            }
            // The limit of 3 keeps any further tabs in the third cell, so "a\tb\tc\td" gives a, b
            // and "c\td"; missing cells become empty.
            String[] cells = line.split("\t", 3);
            fields.add(at++, new HeaderField(cells[0], cells.length > 1 ? cells[1] : "", cells.length > 2 ? cells[2] : ""));
        }
        model.changed();
    }
}
