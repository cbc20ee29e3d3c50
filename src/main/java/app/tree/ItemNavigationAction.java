package app.tree;

import java.awt.event.ActionEvent;

/**
 * Merges a project that the user chooses, from a file (0) or a URL (1), into the window's project
 * (ProjectMerger.mergeProjects), and shows the project anew; the window offers it while the project is open for
 * changes.
 */
class ItemNavigationAction extends ActionBase {
    final MainWindow host;
    private final int direction;

    ItemNavigationAction(MainWindow window, int direction) {
        super(window, null);
        host = window;
        this.direction = direction;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        // Only a merge that returns true marks the document dirty and lays out the window again; a
        // false result leaves both as they were.
        if (ProjectMerger.mergeProjects(direction, MainWindow.getDocument(host), MainWindow.getFrame(host).getGraphicsConfiguration())) {
            MainWindow.getDocument(host).markDirty();
            MainWindow.refreshLayoutFor(host);
        }
    }
}
