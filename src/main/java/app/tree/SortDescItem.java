package app.tree;

import javax.swing.JMenuItem;

/** The item menu of a document's row (see TableContextMenuHandler): the items below it by their keys, descending. */
class SortDescItem extends JMenuItem {
    SortDescItem(TableContextMenuHandler handler) {
        // false asks for descending order; the row is read when the item is clicked, not when it
        // is built.
        addActionListener(event -> handler.table.sortChildren(TableContextMenuHandler.getRowData(handler), false));
    }
}
