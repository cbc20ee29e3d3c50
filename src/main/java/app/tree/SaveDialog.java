package app.tree;

import java.io.File;

import javax.swing.JFrame;

/**
 * Writes a copy of the project to a file that the user chooses; the project stays with its own source. The file
 * chosen last is remembered, and the next copy is offered beside it. The window that asked hears of it.
 */
final class SaveDialog {
    /**
     * Empty until a copy is saved; afterwards it holds one path, the last copy saved.
     */
    private static String[] defaults = new String[0];

    SaveDialog(JFrame owner, Workspace workspace, Callback callback, String title) {
        // Before any save the chooser opens at its own default, then in the last copy's folder.
        FileChooser chooser = defaults.length == 0 ? new FileChooser() : new FileChooser(new File(defaults[0]).getParentFile());
        FileDocument copy = FileDocument.chooseSaveFile(owner, chooser);
        // A cancelled choice saves nothing and the callback is not told.
        if (copy == null) {
            return;
        }
        // Only a successful save moves the remembered path, but the callback hears either way.
        if (copy.save(workspace, owner.getGraphicsConfiguration())) {
            defaults = new String[] { copy.getFile().getPath() };
        }
        callback.onResult(0);
    }

    static String[] defaults() {
        return defaults;
    }
}
