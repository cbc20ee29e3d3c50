package app.tree;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * Opens a catalogue file that the user chooses and adds the catalogue to the project. The window that asked hears
 * of it, so that it shows the project anew.
 */
class OpenDialog {

    OpenDialog(JFrame owner, Workspace workspace, Callback callback, String title) {
        JFileChooser files = new JFileChooser();
        files.setDialogTitle(title);
        // A cancelled choice leaves the workspace untouched and the callback silent.
        if (files.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        Catalog catalog = Catalog.loadFromFile(files.getSelectedFile(), owner.getGraphicsConfiguration());
        // A file that gives no catalogue adds nothing, and the callback stays silent.
        if (catalog == null) {
            return;
        }
        workspace.addSource(catalog);
        // Marked dirty before the callback, so the window that refreshes already sees the project
        // as changed.
        workspace.markDirty();
        callback.onResult(0);
    }
}
