package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.List;

/**
 * Opens items in a MainWindow2 of their own: a tab for all of them and one for each record of the workspace, or, in
 * mode 0, the one view alone. The caller hears when it closes.
 */
class DetailsDialog {

    private DetailsDialog() {
    }

    /** Opens the items with the given mode (the full window when none is given). */
    static MainWindow2 show(Workspace workspace, List<Item> items, Integer mode, Callback parent, String title,
            GraphicsConfiguration screen) {
        // A null mode falls back to 1, the full window with all its tabs; pass 0 for the single
        // view.
        return new MainWindow2(workspace, mode == null ? 1 : mode, parent, items, title, screen);
    }
}
