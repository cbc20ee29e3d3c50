package app.tree;

/** Zooms out of the graph of a ChartDialog by the step that ZoomInAction zooms in. */
class ZoomOutAction extends ZoomInAction {
    ZoomOutAction(ChartDialog owner) {
        // 0.8 is 1/1.25, so one step out undoes one in.
        super(owner, "-", 0.8);
    }
}
