package app.tree;

import java.awt.event.ActionEvent;

/**
 * Shows (true) or hides (false) every catalogue of the project; a window without a project has none.
 */
class ToggleItemAction extends ActionBase {
    final MainWindow host;
    private final boolean show;

    ToggleItemAction(MainWindow window, boolean show) {
        super(window, null);
        host = window;
        this.show = show;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        Workspace document = MainWindow.getDocument(host);
        // A window without a project has no workspace, so nothing changes.
        if (document == null) {
            return;
        }
        for (Catalog catalog : document.getSourceList()) {
            document.setAllowed(catalog.getName(), show);
        }
        // The layout is refreshed once, after every catalogue has its flag.
        MainWindow.refreshLayoutFor(host);
    }
}
