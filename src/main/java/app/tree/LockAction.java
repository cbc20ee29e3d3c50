package app.tree;

import java.awt.event.ActionEvent;

/**
 * Writes the values of all records of the project to a database that the user connects to (TableExporter).
 */
class LockAction extends ActionBase {
    final MainWindow host;

    LockAction(MainWindow window, String text) {
        super(window, text);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        // The export runs within launch. Any exception it throws passes on to the caller.
        TableExporter.exportPoints(null, MainWindow.getDocument(host), null, null, MainWindow.getFrame(host).getGraphicsConfiguration());
    }
}
