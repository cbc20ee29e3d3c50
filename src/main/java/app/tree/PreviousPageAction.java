package app.tree;

import java.awt.event.ActionEvent;

/**
 * Shows the page of the project before the one shown last.
 */
class PreviousPageAction extends ActionBase {
    final MainWindow host;

    PreviousPageAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        FirstPageAction.show(host, FirstPageAction.current(host) - 1);
    }
}
