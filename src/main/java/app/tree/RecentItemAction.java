package app.tree;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * Opens a project of the recent list: a project file as it was opened last, or a project file that the user
 * chooses in a recent folder.
 */
class RecentItemAction extends ActionBase {
    final MainWindow host;
    private final Object entry;

    RecentItemAction(MainWindow window, Object entry) {
        super(window, null);
        host = window;
        this.entry = entry;
        // The entry's text is the action's label.
        TextUtil.initAction(this, null, entry.toString(), null);
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        if (entry instanceof FileChooser2) {
            OpenDocumentAction.open(host, ((FileChooser2) entry).getSource());
        } else if (entry instanceof File) {
            // A folder entry first asks for a file inside it, and whatever the chooser returns is
            // opened. Entries of any other kind do nothing.
            OpenDocumentAction.open(host, FileDocument.chooseOpenFile(MainWindow.getFrame(host), new FileChooser((File) entry)));
        }
    }
}
