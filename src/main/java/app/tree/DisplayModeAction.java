package app.tree;

import java.awt.event.ActionEvent;

/**
 * Writes the pages of the project, as PreviewAction shows them, to a file that the user chooses, headed by the
 * mode of display.
 */
class DisplayModeAction extends ActionBase {
    final MainWindow host;
    private final DisplayMode mode;

    DisplayModeAction(MainWindow window, DisplayMode mode) {
        super(window, null);
        host = window;
        this.mode = mode;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        PreviewAction.writePages(host, mode.toString());
    }
}
