package app.tree;

import javax.swing.JMenuItem;

/** The cell menus of a document's rows (see TableRowMouseHandler): answers the record of the column with a level. */
class LabeledMenuItem extends JMenuItem {
    LabeledMenuItem(TableRowMouseHandler handler, CellValue value) {
        super(value.getText());
        addActionListener(event -> {
            // Checked on each click, so a document that has turned read-only since the menu was
            // built ignores the choice.
            if (!ColumnInfoSource.isReadOnly(handler.owner)) {
                handler.owner.assign(TableRowMouseHandler.getItem(handler), TableRowMouseHandler.getColumn(handler),
                        value);
            }
        });
    }
}
