package app.tree;

import javax.swing.JMenuItem;

/** The cell menu of a catalogue's view (see TablePopupHandler): answers the plane of the cell with a level. */
class AccessMenuItem extends JMenuItem {
    AccessMenuItem(TablePopupHandler handler, CellValue value) {
        super(value.getText());
        addActionListener(event -> {
            // In a read-only view the item does nothing; the level is assigned only when the view
            // can be changed.
            if (!BrowserPanel.isReadOnly(handler.view)) {
                handler.view.assign(TablePopupHandler.getColumn(handler), TablePopupHandler.getSelectedItem(handler),
                        value);
            }
        });
    }
}
