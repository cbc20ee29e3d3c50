package app.tree;

import javax.swing.JMenuItem;

/**
 * The record menu of a catalogue's view (see TablePopupHandler): keeps the entry and the entries above it that have
 * options in the plane as fields of the view's record (RenameMapper.registerField).
 */
class SecondActionMenuItem extends JMenuItem {
    SecondActionMenuItem(TablePopupHandler handler) {
        addActionListener(event -> {
            NodeGroup plane = handler.view.planeAt(TablePopupHandler.getColumn(handler));
            TreeNode2 item = TablePopupHandler.getSelectedItem(handler);
            // Nothing happens when the column has no plane or the selection is not a Node.
            if (plane != null && item instanceof Node) {
                TablePopupHandler.applyChain(handler, plane, handler.view.getRecord(), (Node) item);
                // Refreshes the view so that it shows the fields just kept.
                handler.view.refresh();
            }
        });
    }
}
