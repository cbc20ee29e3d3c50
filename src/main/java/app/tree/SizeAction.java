package app.tree;

import java.awt.event.ActionEvent;

/**
 * Gives the main window its first size again, in the middle of its screen.
 */
class SizeAction extends ActionBase {
    final MainWindow host;

    SizeAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        // The whole work is done by Flags.apply on the window's frame.
        Flags.apply(MainWindow.getFrame(host));
    }
}
