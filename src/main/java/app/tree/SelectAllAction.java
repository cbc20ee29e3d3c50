package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The item menu of a document's rows (see TableRowMouseHandler): ticks every row. */
class SelectAllAction extends AbstractAction {
    private final TableRowMouseHandler handler;

    SelectAllAction(TableRowMouseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        ColumnInfoSource owner = handler.owner;
        for (int row = 0; row < owner.getRowCount(); row++) {
            // Only adds to the selection: rows already ticked stay and none is removed.
            ColumnInfoSource.getSelections(owner).add(owner.getRowValue(row));
        }
        // One reload after the loop shows all the new ticks at once.
        owner.reload();
    }
}
