package app.tree;

import java.awt.event.ActionEvent;

/**
 * Shows the page of the project after the one shown last.
 */
class NextPageAction extends ActionBase {
    final MainWindow host;

    NextPageAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        FirstPageAction.show(host, FirstPageAction.current(host) + 1);
    }
}
