package app.tree;

import javax.swing.JMenuItem;

/** A caption of a menu of a catalogue's view (see TablePopupHandler): its text, not to be chosen. */
class LabelMenuItem extends JMenuItem {
    LabelMenuItem(TablePopupHandler handler, String text) {
        super(text);
        // Disabled so that it shows as a caption and cannot be chosen.
        setEnabled(false);
    }
}
