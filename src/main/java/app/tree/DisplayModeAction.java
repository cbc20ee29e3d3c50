package app.tree;

import java.awt.event.ActionEvent;

/**
 * Writes the report of the project's trees in a mode of display (all nodes, those below a level, those below the
 * target), as {@link ReportGenerator} asks for it.
 */
class DisplayModeAction extends ActionBase {
    final MainWindow host;
    private final DisplayMode mode;

    DisplayModeAction(MainWindow window, DisplayMode mode) {
        super(window, null);
        host = window;
        this.mode = mode;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        // Making a ReportGenerator produces the report; it opens on the window's screen.
        new ReportGenerator(MainWindow.getDocument(host), mode, MainWindow.getFrame(host).getGraphicsConfiguration());
    }
}
