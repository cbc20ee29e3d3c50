package app.tree;

import javax.swing.JMenuItem;

/**
 * The menus of a document's rows (see TableRowMouseHandler): edits the comment of the row's item in the document's
 * plane (shows it only, where the document takes no changes).
 */
class ShareMenuItem extends JMenuItem {
    ShareMenuItem(TableRowMouseHandler handler) {
        addActionListener(event -> {
            TreeNode2 item = TableRowMouseHandler.getItem(handler);
            ColumnInfoSource owner = handler.owner;
            // Nothing happens when no item is under the menu.
            if (item == null) {
                return;
            }
            Workspace workspace = ColumnInfoSource.getProject(owner);
            workspace.getZones().openCommentDialog(workspace, item, CommentType.DEFAULT,
                    ColumnInfoSource.getContext(owner), null, !ColumnInfoSource.isReadOnly(owner), changed -> {
                        if (changed) {
                            owner.reload();
                        }
                    }, owner.getGraphicsConfiguration());
        });
    }
}
