package app.tree;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * The cell menus of a catalogue's view (see TablePopupHandler): lists the options of the entry (see
 * TreeNode2.hasOptions): the entries that refer to its tree item, or those above its record.
 */
class ToggleMenuItem extends JMenuItem {
    ToggleMenuItem(TablePopupHandler handler) {
        addActionListener(event -> {
            TreeNode2 item = TablePopupHandler.getSelectedItem(handler);
            if (item == null) {
                return;
            }
            TreeItem2 branch = item.getBranch();
            // The tree item's references come first, then the record's ancestors. With neither, an
            // empty list still opens the dialog.
            ConfigNode[] options = branch != null ? branch.getReferences()
                    : item.getBody() != null ? item.getBody().getAncestors() : new ConfigNode[0];
            // The scroll pane keeps a long list inside the dialog. The entry's text is the
            // dialog's title.
            JOptionPane.showMessageDialog(handler.view, new JScrollPane(new JList<>(options)), item.toString(),
                    JOptionPane.PLAIN_MESSAGE);
        });
    }
}
