package app.tree;

import java.awt.event.ActionEvent;

/**
 * Opens the diagram of the project's groups of pages and the links between them (DiagramWindow).
 */
class RotateAction extends ActionBase {
    final MainWindow host;

    RotateAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        new DiagramWindow(MainWindow.getDocument(host), MainWindow.describeEventFor(host, e, new String[0]),
                MainWindow.getFrame(host)).setShown(true);
    }
}
