package app.tree;

import javax.swing.JMenuItem;
import javax.swing.JTable;

/**
 * The cell menu of a document (see TableContextMenuHandler): gives the answers copied last to the selected rows,
 * or to the row clicked when it is not selected.
 */
class PasteItem extends JMenuItem {
    PasteItem(TableContextMenuHandler handler) {
        addActionListener(event -> {
            JTable table = DocumentView.getTable(handler.table);
            int row = TableContextMenuHandler.getRow(handler);
            // When the clicked row is not selected, it becomes the only selection, so the paste
            // goes to that row alone.
            if (!table.isRowSelected(row)) {
                table.setRowSelectionInterval(row, row);
            }
            handler.table.paste(DocumentView.copied);
        });
    }
}
