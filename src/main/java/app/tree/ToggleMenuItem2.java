package app.tree;

import java.util.Set;

import javax.swing.JMenuItem;

/** The item menu of a document's rows (see TableRowMouseHandler): ticks the row, or unticks it where it is ticked. */
class ToggleMenuItem2 extends JMenuItem {
    ToggleMenuItem2(TableRowMouseHandler handler) {
        addActionListener(event -> {
            TreeNode2 item = TableRowMouseHandler.getItem(handler);
            Set<Object> ticked = ColumnInfoSource.getSelections(handler.owner);
            // remove returns false when the row was not ticked, and then the row is added. One
            // click toggles it.
            if (item != null && !ticked.remove(item)) {
                ticked.add(item);
            }
            // Reloads even without a row.
            handler.owner.reload();
        });
    }
}
