package app.tree;

import javax.swing.JFrame;

/**
 * Before a catalogue file is opened into the project while it is open for changes (OpenDialog): changes not yet saved are
 * saved first if the user wants, or left; the user may also give up.
 */
class PreCheckDialog {

    PreCheckDialog(JFrame owner, Workspace workspace, MainWindow window) {
        // The open dialog is made only when the unsaved-changes check lets the work go on.
        if (PreSaveCheck.proceed(owner, workspace, MainWindow.getTitle(window))) {
            new OpenDialog(owner, workspace, window, MainWindow.getTitle(window));
        }
    }
}
