/*
 * Opens the comment dialog for the item selected in the handler's view, editable unless the view
 * is read-only, and refreshes the view only when the dialog reports a change.
 */
package app.tree;

import javax.swing.JMenuItem;

/** The entry menu of a catalogue's view (see TablePopupHandler): edits the comment of the entry. */
class FourthMenuItem extends JMenuItem {
    FourthMenuItem(TablePopupHandler handler) {
        addActionListener(event -> {
            TreeNode2 item = TablePopupHandler.getSelectedItem(handler);
            // With no item selected, the click does nothing.
            if (item == null) {
                return;
            }
            BrowserPanel view = handler.view;
            Workspace workspace = BrowserPanel.getWorkspace(view);
            workspace.getZones().openCommentDialog(workspace, item, CommentType.ITEM, null,
                    BrowserPanel.getOptions(view), !BrowserPanel.isReadOnly(view), changed -> {
                        if (changed) {
                            view.refresh();
                        }
                    }, view.getGraphicsConfiguration());
        });
    }
}
