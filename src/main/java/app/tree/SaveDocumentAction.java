package app.tree;

import java.awt.event.ActionEvent;

/**
 * Saves the project to a new source that the user chooses: a file (kind 0) or a URL (kind 1); the project stays
 * with the new source.
 */
class SaveDocumentAction extends ActionBase {
    final MainWindow host;
    private final int kind;

    SaveDocumentAction(MainWindow window, int kind) {
        super(window, null);
        host = window;
        this.kind = kind;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        Workspace document = MainWindow.getDocument(host);
        // With no open document nothing happens; listeners hear only when openSource reports that
        // the source changed.
        if (document != null && document.openSource(kind, MainWindow.getFrame(host).getGraphicsConfiguration())) {
            DocumentAction.sourceChanged(host);
        }
    }
}
