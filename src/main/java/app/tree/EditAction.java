package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The item menu of a document's rows (see TableRowMouseHandler): edits the comment of the row's record entry, which
 * it keeps in every plane (shows it only, where the document takes no changes).
 */
class EditAction extends AbstractAction {
    private final TableRowMouseHandler handler;

    /** The pages editor's edit: the selected folder or page, in its editor. */
    private TreeViewFrame view;

    EditAction(TableRowMouseHandler handler) {
        this.handler = handler;
    }

    /**
     * For the pages editor. Handler stays null, so actionPerformed must take the view branch.
     */
    EditAction(TreeViewFrame view) {
        this.handler = null;
        this.view = view;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The view, set only by the second constructor, comes first; otherwise the handler must be
        // set.
        if (view != null) {
            view.editSelected();
            return;
        }
        ConfigNode entry = TableRowMouseHandler.getPrimaryTarget(handler);
        ColumnInfoSource owner = handler.owner;
        // Without a target row there is nothing to edit.
        if (entry == null) {
            return;
        }
        Workspace workspace = ColumnInfoSource.getProject(owner);
        workspace.getZones().openCommentDialog(workspace, entry, CommentType.ITEM, null, null,
                !ColumnInfoSource.isReadOnly(owner), changed -> {
                    if (changed) {
                        owner.reload();
                    }
                }, owner.getGraphicsConfiguration());
    }
}
