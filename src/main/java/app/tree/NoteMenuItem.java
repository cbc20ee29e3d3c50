package app.tree;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * The cell menu of a document (see TableContextMenuHandler): lists the catalogue entries that refer to the row's
 * item (its options, see TreeNode2.hasOptions).
 */
class NoteMenuItem extends JMenuItem {
    NoteMenuItem(TableContextMenuHandler handler) {
        addActionListener(event -> {
            TreeItem2 item = TableContextMenuHandler.getRowData(handler);
            // A row without an item opens no dialog.
            if (item != null) {
                // The scroll pane keeps a long list of references within the dialog. The item's
                // text is the title.
                JOptionPane.showMessageDialog(handler.table, new JScrollPane(new JList<>(item.getReferences())),
                        item.toString(), JOptionPane.PLAIN_MESSAGE);
            }
        });
    }
}
