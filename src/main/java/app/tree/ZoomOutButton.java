package app.tree;

/** Zooms out of the graph of a GraphDialog2 by the step that ZoomInButton zooms in. */
class ZoomOutButton extends ZoomInButton {
    ZoomOutButton(GraphDialog2 owner) {
        // 0.8 is 1/1.25, so one step out undoes one in.
        super(owner, "-", 0.8);
    }
}
