package app.tree;

import javax.swing.JMenuItem;

/**
 * The cell menu of a document (see TableContextMenuHandler): edits the comment of the row's item in the plane of
 * the cell (shows it only, where the document takes no changes).
 */
class CommentItem extends JMenuItem {
    CommentItem(TableContextMenuHandler handler, String label) {
        super(label);
        addActionListener(event -> {
            TreeItem2 item = TableContextMenuHandler.getRowData(handler);
            // A cell without a row item opens no dialog.
            if (item == null) {
                return;
            }
            DocumentView view = handler.table;
            Workspace workspace = DocumentView.getContext(view);
            // The comment belongs to the plane of the clicked column. The dialog allows editing
            // only when the document is not read-only.
            workspace.getZones().openCommentDialog(workspace, item, CommentType.DEFAULT,
                    view.planeAt(TableContextMenuHandler.getColumn(handler)), DocumentView.getOwner(view),
                    !DocumentView.isReadOnly(view), changed -> {
                        if (changed) {
                            // The model is refreshed only when the dialog reports a change.
                            DocumentView.getModel(view).refresh();
                        }
                    }, view.getGraphicsConfiguration());
        });
    }
}
