package app.tree;

import java.awt.event.ActionEvent;

/**
 * Goes a step back (0) or forward (1) in the history of the project's changes, and shows the project anew.
 */
class StepAction extends ActionBase {
    final MainWindow host;
    private final int direction;

    StepAction(MainWindow window, int direction) {
        super(window, null);
        host = window;
        this.direction = direction;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        Navigator history = MainWindow.getDocument(host).getHistory().getNavigator();
        // Direction 0 undoes; any other value redoes.
        if (direction == 0) {
            history.undo();
        } else {
            history.redo();
        }
        // The window is refreshed after either step so that it shows the restored state.
        MainWindow.refreshLayoutFor(host);
    }
}
