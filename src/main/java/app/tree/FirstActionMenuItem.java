package app.tree;

import javax.swing.JMenuItem;

/**
 * The record menu of a catalogue's view (see TablePopupHandler): takes the entry's tree item as the answer of the
 * plane of the cell for the view's record (RenameMapper.registerMethod).
 */
class FirstActionMenuItem extends JMenuItem {
    FirstActionMenuItem(TablePopupHandler handler) {
        addActionListener(event -> {
            NodeGroup plane = handler.view.planeAt(TablePopupHandler.getColumn(handler));
            TreeItem2 group = TablePopupHandler.getSelectedGroup(handler);
            // With no plane under the column or no group chosen, nothing happens. The view
            // refreshes only after a change.
            if (plane != null && group != null) {
                TablePopupHandler.applyGroup(handler, plane, handler.view.getRecord(), group);
                handler.view.refresh();
            }
        });
    }
}
