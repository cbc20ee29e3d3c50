package app.tree;

import javax.swing.JFrame;

/**
 * Before the project, open for changes, is written to another file (SaveDialog): changes not yet saved to its own
 * source are saved there first if the user wants, or left; the user may also give up.
 */
class PreSaveCheck {

    PreSaveCheck(JFrame owner, Workspace workspace, MainWindow window) {
        if (proceed(owner, workspace, MainWindow.getTitle(window))) {
            new SaveDialog(owner, workspace, window, MainWindow.getTitle(window));
        }
    }

    /** Whether the work goes on: yes where nothing is unsaved, or the changes were saved or left as the user chose. */
    static boolean proceed(JFrame owner, Workspace workspace, String title) {
        // A workspace without unsaved changes never asks.
        if (!workspace.isDirty()) {
            return true;
        }
        // Choice 0 saves first and goes on only if that succeeds, 1 leaves the changes, and any
        // other answer gives up.
        switch (DialogReporter.askChoice(title, owner.getGraphicsConfiguration())) {
            case 0:
                return workspace.confirmClose(owner.getGraphicsConfiguration());
            case 1:
                return true;
            default:
                return false;
        }
    }
}
