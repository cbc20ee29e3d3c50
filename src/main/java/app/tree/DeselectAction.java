package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The item menu of a document's rows (see TableRowMouseHandler): unticks every row. */
class DeselectAction extends AbstractAction {
    private final TableRowMouseHandler handler;

    DeselectAction(TableRowMouseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        ColumnInfoSource.getSelections(handler.owner).clear();
        // Reload so that the cleared ticks leave the view.
        handler.owner.reload();
    }
}
