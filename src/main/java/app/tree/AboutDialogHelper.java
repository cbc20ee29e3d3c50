package app.tree;

import java.awt.event.ActionEvent;

/**
 * Opens another main window on the project of this one.
 */
class AboutDialogHelper extends ActionBase {
    final MainWindow host;

    AboutDialogHelper(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        // The new window shares the host's document and opens on the host frame's screen.
        new MainWindow(MainWindow.getDocument(host), MainWindow.getFrame(host).getGraphicsConfiguration(), this);
    }
}
