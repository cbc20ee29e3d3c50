package app.tree;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The item menu of a document's rows (see TableRowMouseHandler): puts the row's answers on the clipboard, a line for
 * each record column: the record's title and the answer, separated by a tab.
 */
class ExportAction extends AbstractAction {
    private final TableRowMouseHandler handler;

    /** The pages editor's copy (Ctrl+C): remembers the selected pages for a paste. */
    private TreeViewFrame view;

    ExportAction(TableRowMouseHandler handler) {
        this.handler = handler;
    }

    ExportAction(TreeViewFrame view) {
        this.handler = null;
        this.view = view;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // In the pages editor the action only remembers the selection, and handler is null there.
        if (view != null) {
            view.rememberSelected(false);
            return;
        }
        ColumnInfoSource owner = handler.owner;
        int row = TableRowMouseHandler.getRow(handler);
        StringBuilder text = new StringBuilder();
        // Columns without a record are left out; each line ends in a newline, including the last.
        for (int column = 0; column < owner.getColumnCount(); column++) {
            Record record = owner.getItem(column);
            if (record != null) {
                text.append(record.getTitle()).append('\t').append(owner.getValueAt(row, column)).append('\n');
            }
        }
        // No owner is passed, so nothing is told when the clipboard content is later replaced.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text.toString()), null);
    }
}
