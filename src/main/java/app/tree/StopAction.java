package app.tree;

import java.awt.event.ActionEvent;

/**
 * Stops the computing of the project's catalogue hits until it is started again.
 */
class StopAction extends ActionBase {
    final MainWindow host;

    StopAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        // Only the active flag is cleared; StartAction sets it again before rebuilding.
        MainWindow.getDocument(host).getMonitor().setActive(false);
    }
}
