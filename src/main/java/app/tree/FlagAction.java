package app.tree;

import java.awt.event.ActionEvent;

/**
 * Marks the state of the project's answers (true), or returns them to the state marked last (false).
 */
class FlagAction extends ActionBase {
    final MainWindow host;
    private final boolean mark;

    FlagAction(MainWindow window, boolean mark) {
        super(window, null);
        host = window;
        this.mark = mark;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        if (mark) {
            MainWindow.getDocument(host).getHistory().lock();
        } else {
            MainWindow.getDocument(host).getHistory().unlock();
            MainWindow.refreshLayoutFor(host);
        }
    }
}
