package app.tree;

import javax.swing.JMenuItem;

/** The item menu of a document's row (see TableContextMenuHandler): hides the columns before the items. */
class HideColumnItem extends JMenuItem {
    HideColumnItem(TableContextMenuHandler handler) {
        // Passes false, so the detail columns are hidden rather than shown.
        addActionListener(event -> handler.table.showDetails(false));
    }
}
