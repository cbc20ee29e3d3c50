package app.tree;

/** Zooms out of the graph of a GraphDialog by the step that ZoomInAction2 zooms in. */
class ZoomOutAction2 extends ZoomInAction2 {
    ZoomOutAction2(GraphDialog owner) {
        // 0.8 is 1/1.25, so one step out undoes one in.
        super(owner, "-", 0.8);
    }
}
