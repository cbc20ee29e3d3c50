package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The cell menu of a document's rows (see TableRowMouseHandler): takes the row's tree item as the answer of the
 * document's plane for the record of the column (RenameMapper.registerMethod).
 */
class RemoveAction2 extends AbstractAction {
    private final TableRowMouseHandler handler;

    RemoveAction2(TableRowMouseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        ColumnInfoSource owner = handler.owner;
        // The record of the column that the menu was opened on.
        Record record = owner.getItem(TableRowMouseHandler.getColumn(handler));
        TreeItem2 group = TableRowMouseHandler.getSecondaryTarget(handler);
        // Both the column's record and the row's item are needed; if either is missing, nothing is
        // registered.
        if (record != null && group != null) {
            ColumnInfoSource.getProject(owner).getHistory().registerMethod(ColumnInfoSource.getContext(owner), record,
                    group);
            // Reloaded so that the table shows the newly taken answer.
            owner.reload();
        }
    }
}
