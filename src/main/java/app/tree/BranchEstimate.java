package app.tree;

/**
 * The estimate of a branch that directs each record to one of its children: at each record it takes the
 * scores of that child's estimate.
 */
public class BranchEstimate extends RowScores {

    public BranchEstimate(final Workspace workspace, final double factor) {
        // Holds one row of scores per item of the workspace's buffers, counted when the estimate
        // is made.
        super(workspace.getBuffers().getAllItems().size(), factor);
    }

    /** Takes the child's scores at the record. */
    public void setBranch(final Interpolator child, final int index) {
        // A missing child leaves the scores at this record unchanged.
        if (child == null) {
            return;
        }
        this.merge(ClauseKind.RISK, index, child.getSpeed(index), child.getDelay(index));
        this.merge(ClauseKind.PREV, index, child.getEase(index), child.getHold(index));
        this.merge(ClauseKind.IMPACT, index, child.getRelease(index), child.getSustain(index));
    }
}
