package app.tree;

import javax.swing.JMenuItem;

/** The cell menu of a document (see TableContextMenuHandler): copies the answers of the row clicked. */
class CopyItem extends JMenuItem {
    CopyItem(TableContextMenuHandler handler) {
        addActionListener(event -> {
            int row = TableContextMenuHandler.getRow(handler);
            // Only the clicked row is selected, so that copy takes that row's answers alone.
            DocumentView.getTable(handler.table).setRowSelectionInterval(row, row);
            DocumentView.copied = handler.table.copy();
        });
    }
}
