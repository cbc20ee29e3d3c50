package app.tree;

/**
 * Hides every catalogue of the project.
 */
class DeselectAllAction extends ToggleItemAction {
    DeselectAllAction(MainWindow window) {
        // false makes the toggle hide every catalogue rather than show it.
        super(window, false);
    }
}
