package app.tree;

import javax.swing.JMenuItem;

/**
 * The item menu of a document's rows (see TableRowMouseHandler): tells about the tree item the row stands for, or
 * about the row's item itself where it is a link.
 */
class InfoMenuItem extends JMenuItem {
    InfoMenuItem(TableRowMouseHandler handler) {
        addActionListener(event -> {
            TreeNode2 item = TableRowMouseHandler.getItem(handler);
            // No item under the row: the menu item does nothing.
            if (item == null) {
                return;
            }
            TreeItem2 branch = item.getBranch();
            // A row with a branch shows the branch's full name and description; otherwise the
            // item's own text and tooltip.
            new HelpDialog(branch != null ? branch.getFullName() : item.toString(),
                    branch != null ? branch.getDescription() : item.getTooltip(),
                    handler.owner.getGraphicsConfiguration()).send();
        });
    }
}
