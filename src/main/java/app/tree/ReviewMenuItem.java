package app.tree;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * The cell menus of a document's rows (see TableRowMouseHandler): lists the options of the row (see
 * TreeNode2.hasOptions): the entries that refer to its tree item, or those above its record entry.
 */
class ReviewMenuItem extends JMenuItem {
    ReviewMenuItem(TableRowMouseHandler handler) {
        addActionListener(event -> {
            // The targets are read at each click, so the item follows the row that was last
            // pressed.
            TreeItem2 branch = TableRowMouseHandler.getSecondaryTarget(handler);
            ConfigNode entry = TableRowMouseHandler.getPrimaryTarget(handler);
            // A tree item comes before a record entry; with neither, the list is empty.
            ConfigNode[] options = branch != null ? branch.getReferences()
                    : entry != null ? entry.getAncestors() : new ConfigNode[0];
            JOptionPane.showMessageDialog(ColumnInfoSource.getTable(handler.owner),
                    new JScrollPane(new JList<>(options)), String.valueOf(TableRowMouseHandler.getItem(handler)),
                    JOptionPane.PLAIN_MESSAGE);
        });
    }
}
