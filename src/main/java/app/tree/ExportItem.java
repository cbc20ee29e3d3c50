package app.tree;

import javax.swing.JMenuItem;

/** The item menu of a document's row (see TableContextMenuHandler): runs the export of the document's window. */
class ExportItem extends JMenuItem {
    ExportItem(TableContextMenuHandler handler) {
        addActionListener(event -> {
            ViewContext context = DocumentView.getExtraActions(handler.table);
            // A document without an export action leaves the item doing nothing.
            if (context.exportAction != null) {
                context.exportAction.actionPerformed(event);
            }
        });
    }
}
