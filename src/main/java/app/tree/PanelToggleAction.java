package app.tree;

import java.awt.event.ActionEvent;

/**
 * Hides the main window's menu bar (true, an entry of the menu) or shows it again (false, a button of the status
 * bar).
 */
class PanelToggleAction extends ActionBase {
    final MainWindow host;
    private final boolean hide;

    PanelToggleAction(MainWindow window, boolean hide) {
        super(window, null);
        host = window;
        this.hide = hide;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        // The menu bar is shown exactly when hide is false. validate lays the frame out again so
        // the content takes up or gives back the bar's space.
        MainWindow.getFrame(host).getJMenuBar().setVisible(!hide);
        MainWindow.getFrame(host).validate();
    }
}
