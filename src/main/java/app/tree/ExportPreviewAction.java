package app.tree;

import java.awt.event.ActionEvent;

/**
 * Writes every page of the project, as PreviewAction shows them, to a file that the user chooses.
 */
class ExportPreviewAction extends ActionBase {
    final MainWindow host;

    ExportPreviewAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        PreviewAction.writePages(host, null);
    }
}
