package app.tree;

import java.awt.event.ActionEvent;

/**
 * Opens the first page of the manual.
 */
class HelpMenuAction extends ActionBase {
    final MainWindow host;

    HelpMenuAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        // Passes no target at all, so which page opens is left to UrlOpener.
        UrlOpener.launch(null, null);
    }
}
