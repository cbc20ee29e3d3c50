package app.tree;

/**
 * Saves the project to a new file that the user chooses.
 */
class SaveAsAction extends SaveDocumentAction {
    SaveAsAction(MainWindow window) {
        // Kind 0 makes SaveDocumentAction save to a file; kind 1 would save to a URL.
        super(window, 0);
    }
}
