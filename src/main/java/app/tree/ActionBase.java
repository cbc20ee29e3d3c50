package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The base of the main window's actions: each does its work (launch) on the window's project, mostly by opening a
 * window on it; a failure is reported under the main window's title.
 */
abstract class ActionBase extends AbstractAction {
    private final MainWindow window;

    /** An action of the window, named by the text where one is given. */
    ActionBase(MainWindow window, String text) {
        this.window = window;
        if (text != null) {
            // With no text, the action gets no localized name; subclasses that pass null name it
            // themselves.
            TextUtil.localize(this, text);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // Any exception from launch is caught here and shown as an error dialog over the main
            // window's frame, so it never leaves actionPerformed.
            this.launch(event);
        } catch (Exception e) {
            DialogReporter.reportError(MainWindow.getFrame(this.window), MainWindow.getTitle(this.window), e);
        }
    }

    abstract void launch(ActionEvent event) throws Exception;
}
