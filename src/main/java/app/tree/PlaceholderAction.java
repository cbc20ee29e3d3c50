package app.tree;

import java.awt.event.ActionEvent;

/**
 * An entry that a menu reserves, named by its text: it has no work yet, so it stays disabled.
 */
class PlaceholderAction extends ActionBase {
    PlaceholderAction(MainWindow window, String text) {
        super(window, text);
        // It is disabled from the start, so the menu can't run the empty launch.
        setEnabled(false);
    }

    /** A reserved entry does no work. */
    @Override
    void launch(ActionEvent e) {
    }
}
