package app.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * The item menu of a document's rows (see TableRowMouseHandler): takes the ticked rows' items, or the row's item
 * when none is ticked, out of the document, where it takes changes.
 */
class DeleteMenuItem extends JMenuItem {
    DeleteMenuItem(TableRowMouseHandler handler) {
        addActionListener(event -> {
            ColumnInfoSource owner = handler.owner;
            // A read-only document does nothing and keeps its ticks.
            if (ColumnInfoSource.isReadOnly(owner)) {
                return;
            }
            // Works on a copy, so adding the clicked row's item leaves the ticks untouched and
            // clearing them later does not touch this loop.
            List<Object> items = new ArrayList<>(ColumnInfoSource.getSelections(owner));
            if (items.isEmpty()) {
                // The clicked row's item may be null, and the instanceof check below skips it.
                items.add(TableRowMouseHandler.getItem(handler));
            }
            for (Object item : items) {
                if (item instanceof TreeNode2) {
                    owner.removeItem((TreeNode2) item);
                }
            }
            // Ticks are cleared only after every item is removed.
            ColumnInfoSource.getSelections(owner).clear();
        });
    }
}
