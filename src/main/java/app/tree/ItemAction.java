package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The cell menu of a document's rows (see TableRowMouseHandler): the tags of the row's item in the document's plane,
 * to be changed where they may be (ClickAction).
 */
class ItemAction extends AbstractAction {
    private final TableRowMouseHandler handler;

    ItemAction(TableRowMouseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        editTags(handler);
    }

    static void editTags(TableRowMouseHandler handler) {
        TreeNode2 item = TableRowMouseHandler.getItem(handler);
        // No item for the row: there is nothing to edit.
        if (item == null) {
            return;
        }
        ColumnInfoSource owner = handler.owner;
        ItemSet items = item.resolveStyle(ColumnInfoSource.getContext(owner));
        // A set that may not be changed still opens the dialog, read-only, since the flag is
        // passed negated.
        boolean editable = items.isEditable();
        ClickAction dialog = new ClickAction(item.toString(), ColumnInfoSource.getProject(owner), items.getItems(),
                !editable, owner.getGraphicsConfiguration());
        // Only a confirmed dialog replaces the tags and reloads the owner; cancelling leaves the
        // set as it was.
        if (dialog.confirm()) {
            items.replaceAll(dialog.result());
            owner.reload();
        }
    }
}
