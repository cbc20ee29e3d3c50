package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The cell menu of a document's rows (see TableRowMouseHandler): keeps the row's entry and the entries above it that
 * have options in the document's plane as fields of the record of the column (RenameMapper.registerField).
 */
class MoveAction extends AbstractAction {
    private final TableRowMouseHandler handler;

    MoveAction(TableRowMouseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        ColumnInfoSource owner = handler.owner;
        Record record = owner.getItem(TableRowMouseHandler.getColumn(handler));
        TreeNode2 item = TableRowMouseHandler.getItem(handler);
        // The walk up needs a Node for getParentNode, and without a record for the column there is
        // nothing to register into.
        if (record == null || !(item instanceof Node)) {
            return;
        }
        NodeGroup plane = ColumnInfoSource.getContext(owner);
        RenameMapper history = ColumnInfoSource.getProject(owner).getHistory();
        // Registers from the row's entry upward and stops at the first entry without options in
        // the plane, so entries above that gap are never registered.
        for (Node current = (Node) item; TreeNode2.hasOptionsFor(current, plane); current = current.getParentNode()) {
            history.registerField(plane, record, current);
        }
        // Reloads so the table shows the newly registered fields.
        owner.reload();
    }
}
