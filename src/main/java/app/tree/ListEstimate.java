package app.tree;

/**
 * The estimate of a list of nodes: the weighted mean of the estimates of its members.
 */
public class ListEstimate extends RowScores {

    public ListEstimate(final int size, final double factor) {
        // The size and factor go to RowScores as given; the merging of RowScores is kept
        // unchanged.
        super(size, factor);
    }
}
