package app.tree;

import javax.swing.JMenuItem;

/** A caption of a cell menu of a document's rows (see TableRowMouseHandler): its text, not to be chosen. */
class TitledMenuItem extends JMenuItem {
    TitledMenuItem(TableRowMouseHandler handler, String text) {
        super(text);
        // Disabled, so choosing the caption does nothing.
        setEnabled(false);
    }
}
