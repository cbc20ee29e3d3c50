package app.tree;

import javax.swing.JMenuItem;

/** The menu of a document's items column (see TableRowMouseHandler): the tags of the row's item (ItemAction). */
class RunMenuItem extends JMenuItem {
    RunMenuItem(TableRowMouseHandler handler) {
        // The handler is passed along at click time, not read when the item is built.
        addActionListener(event -> ItemAction.editTags(handler));
    }
}
