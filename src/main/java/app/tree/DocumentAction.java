package app.tree;

import java.awt.event.ActionEvent;

/**
 * Saves the project to its source (a file or a URL), or where the user chooses if it has none; the window then
 * shows the source and the title anew.
 */
class DocumentAction extends ActionBase {
    final MainWindow host;

    DocumentAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        Workspace document = MainWindow.getDocument(host);
        // The window is refreshed only when confirmClose returns true. Without a project nothing
        // happens.
        if (document != null && document.confirmClose(MainWindow.getFrame(host).getGraphicsConfiguration())) {
            sourceChanged(host);
        }
    }

    /** The window shows the project's source and the title anew. */
    static void sourceChanged(MainWindow window) {
        Workspace document = MainWindow.getDocument(window);
        MainWindow.showFileNameFor(window, document.getCurrentSource());
        // Saving stays enabled only while the workspace is active.
        MainWindow.getDocumentAction(window).setEnabled(Workspace.isActive(document));
        MainWindow.setTitleStale(window, true);
        // The window's own callback hears 0 once the display is updated.
        MainWindow.getSelf(window).onResult(0);
    }
}
