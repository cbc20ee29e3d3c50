/*
 * Opens the first FileChooser2 entry of the recent list, in list order, through
 * OpenDocumentAction.
 */
package app.tree;

import java.awt.event.ActionEvent;

/**
 * Opens the project that was opened last.
 */
class RecentAction extends ActionBase {
    final MainWindow host;

    RecentAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        // Entries of other kinds are skipped; if none is a FileChooser2, nothing is opened.
        for (Object entry : RecentFiles.getRecent()) {
            if (entry instanceof FileChooser2) {
                OpenDocumentAction.open(host, ((FileChooser2) entry).getSource());
                return;
            }
        }
    }
}
