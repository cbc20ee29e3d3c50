package app.tree;

import java.awt.event.ActionEvent;

/**
 * Shows the warning that the project brought when it was opened, if it has one.
 */
class AdvancedAction extends ActionBase {
    final MainWindow host;

    AdvancedAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        // Shows the warning over this main window's frame, for the document that window holds.
        MainWindow.getDocument(host).showWarning(MainWindow.getFrame(host));
    }
}
