package app.tree;

import javax.swing.JMenuItem;

/** The item menu of a document's row (see TableContextMenuHandler): the items below it by their keys, ascending. */
class SortAscItem extends JMenuItem {
    SortAscItem(TableContextMenuHandler handler) {
        // true asks for ascending order; the row is read when the item is clicked, not when it is
        // built.
        addActionListener(event -> handler.table.sortChildren(TableContextMenuHandler.getRowData(handler), true));
    }
}
