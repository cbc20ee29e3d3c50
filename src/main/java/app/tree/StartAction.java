package app.tree;

import java.awt.event.ActionEvent;

/**
 * Computes the catalogue hits of the project anew, in the background (its edition decides whether there are any).
 */
class StartAction extends ActionBase {
    final MainWindow host;

    StartAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        // The table is looked up on the calling thread; only activating and rebuilding run in the
        // background.
        PriceTable table = MainWindow.getDocument(host).getMonitor();
        MainWindow.executeTaskFor(host, () -> {
            table.setActive(true);
            table.rebuild();
        });
    }
}
