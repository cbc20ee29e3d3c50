package app.tree;

import javax.swing.JMenuItem;

/** The item menu of a document's row (see TableContextMenuHandler): shows the columns before the items again. */
class ShowColumnItem extends JMenuItem {
    ShowColumnItem(TableContextMenuHandler handler) {
        // With true, the columns are shown again.
        addActionListener(event -> handler.table.showDetails(true));
    }
}
