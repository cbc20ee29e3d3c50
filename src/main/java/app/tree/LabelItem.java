package app.tree;

import javax.swing.JMenuItem;

/** The cell menu of a document (see TableContextMenuHandler): answers the plane of the cell with a level. */
class LabelItem extends JMenuItem {
    LabelItem(TableContextMenuHandler handler, CellValue value) {
        super(value.getText());
        // The column and row are read from the handler when the item is chosen, not when the menu
        // is built.
        addActionListener(event -> handler.table.assign(TableContextMenuHandler.getColumn(handler),
                TableContextMenuHandler.getRowData(handler), value));
    }
}
