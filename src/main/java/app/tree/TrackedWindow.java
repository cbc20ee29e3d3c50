package app.tree;

/** A table window whose edits its close listener asks about: whether it holds changes, and a redraw that marks one. */
interface TrackedWindow {
    /**
     * True while the window holds changes that its close listener has to ask about.
     */
    boolean isModified();

    void refresh();
}
