package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;

/**
 * Opens a project file that the user chooses: in this window while it shows no project, else in a new main window.
 */
class OpenDocumentAction extends ActionBase {
    final MainWindow host;

    OpenDocumentAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        // open accepts a null handler and then does nothing.
        open(host, FileDocument.chooseOpenFile(MainWindow.getFrame(host), new FileChooser()));
    }

    /** Opens the project of the handler (none: nothing) as the main window does it. */
    static void open(MainWindow window, DocumentHandler handler) throws ConnectionException {
        if (handler == null) {
            return;
        }
        // Any new window opens on the same screen as this one.
        GraphicsConfiguration gc = MainWindow.getFrame(window).getGraphicsConfiguration();
        // An empty window loads the project itself. A window that already shows a project keeps
        // it, and a new main window opens instead.
        if (MainWindow.getDocument(window) == null) {
            MainWindow.loadDocumentFor(window, handler, gc);
        } else {
            new MainWindow(handler, gc);
        }
    }
}
