package app.tree;

import java.awt.event.ActionEvent;

/**
 * Marks the state of the project's answers (true), or returns them to the state marked last (false); a window
 * without a project has none.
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
        Workspace document = MainWindow.getDocument(host);
        // With no project open there is nothing to mark or restore.
        if (document == null) {
            return;
        }
        if (mark) {
            document.getHistory().lock();
        } else {
            document.getHistory().unlock();
            // Only the return to the mark refreshes the layout.
            MainWindow.refreshLayoutFor(host);
        }
    }
}
