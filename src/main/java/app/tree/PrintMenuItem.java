package app.tree;

import javax.swing.JMenuItem;

/** The menus of a document's rows (see TableRowMouseHandler): shows how the row's entry is rated in the plane. */
class PrintMenuItem extends JMenuItem {
    PrintMenuItem(TableRowMouseHandler handler) {
        addActionListener(event -> {
            ConfigNode entry = TableRowMouseHandler.getPrimaryTarget(handler);
            ColumnInfoSource owner = handler.owner;
            // Without a primary target, or without a rating for it, choosing the item does
            // nothing.
            Rating rating = entry == null ? null : ColumnInfoSource.getEvaluator(owner).evaluate3(entry);
            if (rating != null) {
                new RequestSender(entry.getText(), rating.detail(entry, ColumnInfoSource.getProject(owner)),
                        owner.getGraphicsConfiguration()).send();
            }
        });
    }
}
