package app.tree;

import java.awt.event.ActionEvent;

/**
 * Writes the catalogues of the program with all their parts to a database that the user connects to
 * (DatabaseExporter).
 */
class ExportAllAction extends ActionBase {
    final MainWindow host;

    ExportAllAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        // The main window's graphics configuration is passed along with the true flag.
        DatabaseExporter.exportDatabase(true, MainWindow.getFrame(host).getGraphicsConfiguration());
    }
}
