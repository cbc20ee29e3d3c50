package app.tree;

import javax.swing.JMenuItem;

/** The item menu of a document's row (see TableContextMenuHandler): drops the item's answers in every plane. */
class RemoveItem extends JMenuItem {
    RemoveItem(TableContextMenuHandler handler) {
        addActionListener(event -> {
            TreeItem2 item = TableContextMenuHandler.getRowData(handler);
            // Does nothing without a row item or when the document is read-only.
            if (item != null && !DocumentView.isReadOnly(handler.table)) {
                handler.table.clear(item);
            }
        });
    }
}
