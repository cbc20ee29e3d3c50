package app.tree;

/** A window that keeps its edits until it is saved: whether it holds changes, and a redraw that marks one. */
interface ChangeTracker {
    /**
     * True from the first edit until the window is saved.
     */
    boolean isChanged();

    void refresh();
}
