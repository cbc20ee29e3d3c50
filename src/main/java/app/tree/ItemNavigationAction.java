package app.tree;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Brings the previous (0) or next (1) shown window of the program to the front.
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
        List<Window> shown = new ArrayList<>();
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                shown.add(window);
            }
        }
        int at = shown.indexOf(MainWindow.getFrame(host));
        if (shown.size() > 1) {
            shown.get(Math.floorMod(at + (direction == 0 ? -1 : 1), shown.size())).toFront();
        }
    }
}
