package app.tree;

/** A tree item that stands in a clause for another item, its target, and forwards to it. */
public class ClauseWrapper extends ForwardingNode {
    private final TreeItem2 target;

    public ClauseWrapper(TreeItem2 target) {
        // Forwarding goes to the same target that both getters return.
        super(target);
        this.target = target;
    }

    public TreeItem2 getTarget() {
        return target;
    }

    /**
     * Returns the same object as getTarget.
     */
    public TreeItem2 getInner() {
        return target;
    }
}
