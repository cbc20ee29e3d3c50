package app.tree;

import java.awt.event.ActionEvent;

/**
 * Empties the recent list, and with it the recent menu.
 */
class EmptyRecentAction extends ActionBase {
    final MainWindow host;

    EmptyRecentAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        RecentFiles.clear();
        // Only this action is put back, disabled, so the emptied menu still shows one entry.
        MainWindow.getRecentMenu(host).removeAll();
        MainWindow.getRecentMenu(host).add(this);
        this.setEnabled(false);
    }
}
