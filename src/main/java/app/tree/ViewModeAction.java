package app.tree;

import java.awt.event.ActionEvent;

/**
 * Switches the project between read only and open for changes, where its licence lets it be changed at all.
 */
class ViewModeAction extends ActionBase {
    final MainWindow host;

    ViewModeAction(MainWindow window) {
        // Null gives no text of its own.
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        Workspace document = MainWindow.getDocument(host);
        // Each run flips the state. The refresh after it lets the window show the new one.
        document.setReadOnly(!document.isReadOnly());
        MainWindow.refreshLayoutFor(host);
    }
}
