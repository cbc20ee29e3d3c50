package app.tree;

import java.awt.event.ActionEvent;

/**
 * Forgets the entries that the project computed, and shows the project anew.
 */
class ClearAction extends ActionBase {
    final MainWindow host;

    ClearAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        MainWindow.getDocument(host).clearEntries();
        // The view is rebuilt after clearing, so it no longer shows the forgotten entries.
        MainWindow.refreshLayoutFor(host);
    }
}
