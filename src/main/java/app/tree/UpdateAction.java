package app.tree;

/**
 * Saves the changes of the project to its source; the main window offers it while there are changes.
 */
class UpdateAction extends DocumentAction {
    /**
     * All behaviour comes from DocumentAction, built for the given window.
     */
    UpdateAction(MainWindow window) {
        super(window);
    }
}
