package app.tree;

/**
 * The estimate of a branch whose children must all hold: at each record, each list keeps the lowest score of
 * the children that have one.
 */
public class LevelEstimate extends RowScores {

    public LevelEstimate(final Workspace workspace, final double factor) {
        super(workspace.getBuffers().getAllItems().size(), factor);
    }

    @Override
    void merge(final ClauseKind kind, final int index, final double value, final double weight) {
        // A weight of zero or less adds nothing and cannot set a record's first score.
        if (weight <= 0.0) {
            return;
        }
        final int k = kind.ordinal();
        // The first weighted value at a record sets its score; later ones can only lower it. The
        // weight still adds up across merges.
        this.values[k][index] = this.weights[k][index] > 0.0 ? Math.min(this.values[k][index], value) : value;
        this.weights[k][index] += weight;
    }
}
