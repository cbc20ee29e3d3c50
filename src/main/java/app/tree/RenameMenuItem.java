package app.tree;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/** The item menu of a document's rows (see TableRowMouseHandler): changes the text of the row's tree item. */
class RenameMenuItem extends JMenuItem {
    RenameMenuItem(TableRowMouseHandler handler) {
        addActionListener(event -> {
            TreeItem2 item = TableRowMouseHandler.getSecondaryTarget(handler);
            ColumnInfoSource owner = handler.owner;
            // Does nothing without a row item or when the document is read-only.
            if (item == null || ColumnInfoSource.isReadOnly(owner)) {
                return;
            }
            // The prompt shows the item's name and is filled in with its current text.
            String text = JOptionPane.showInputDialog(ColumnInfoSource.getTable(owner), item.getName(), item.getText());
            // Cancelling leaves the text unchanged; a confirmed blank entry sets the text to ""
            // after trimming.
            if (text != null) {
                item.setText(text.trim());
                owner.reload();
            }
        });
    }
}
