/*
 * Keeps a weighted mean score and its weight for each clause kind and each record index. apply
 * sets a score outright with weight 1. copyFrom folds in another estimate through merge, using
 * that estimate's total as the weight wherever its own weight for the slot is positive. The six
 * getters give the value and weight pairs of RISK, PREV and IMPACT, and reset zeroes both arrays.
 */
package app.tree;

/**
 * Scores per record for each clause kind, with the weight that each score carries.
 * The risk, preventive and impact lists are read through the three value/weight pairs of an estimate.
 */
public class RowScores extends ScoreBase {
    private final double factor;
    final double[][] values;
    final double[][] weights;

    public RowScores(final int size, final double factor) {
        this.factor = factor;
        // Rows are indexed by ClauseKind ordinal and columns by record index from 0 to size-1; an
        // index outside that range throws ArrayIndexOutOfBoundsException.
        this.values = new double[ClauseKind.values().length][size];
        this.weights = new double[ClauseKind.values().length][size];
    }

    @Override
    public void apply(final ClauseKind kind, final int index, final double value) {
        this.values[kind.ordinal()][index] = value;
        this.weights[kind.ordinal()][index] = 1.0;
    }

    /** Adds the other estimate's scores, weighted by its total. */
    @Override
    public void copyFrom(final Interpolator other) {
        if (other == null) {
            return;
        }
        final double weight = other.getTotal();
        for (int i = 0; i < this.values[0].length; ++i) {
            this.merge(ClauseKind.RISK, i, other.getSpeed(i), other.getDelay(i) > 0.0 ? weight : 0.0);
            this.merge(ClauseKind.PREV, i, other.getEase(i), other.getHold(i) > 0.0 ? weight : 0.0);
            this.merge(ClauseKind.IMPACT, i, other.getRelease(i), other.getSustain(i) > 0.0 ? weight : 0.0);
        }
    }

    /** Takes a score of the given weight into the weighted mean at the record. */
    void merge(final ClauseKind kind, final int index, final double value, final double weight) {
        final int k = kind.ordinal();
        final double total = this.weights[k][index] + weight;
        if (total > 0.0) {
            // Example: a stored 2.0 with weight 1, merged with 5.0 at weight 3, gives a total of 4
            // and a mean of (2*1+5*3)/4 = 4.25. A total that is not positive, such as two zero
            // weights, leaves the slot unchanged instead of dividing by it.
            this.values[k][index] = (this.values[k][index] * this.weights[k][index] + value * weight) / total;
            this.weights[k][index] = total;
        }
    }

    @Override
    public double getTotal() {
        // The base total is scaled by the factor given at construction, so a RowScores passed to
        // copyFrom contributes factor times its base total as weight.
        return this.factor * super.getTotal();
    }

    @Override
    public void reset() {
        super.reset();
        for (int k = 0; k < this.values.length; ++k) {
            java.util.Arrays.fill(this.values[k], 0.0);
            java.util.Arrays.fill(this.weights[k], 0.0);
        }
    }

    @Override
    public double getSpeed(final int index) {
        return this.values[ClauseKind.RISK.ordinal()][index];
    }

    @Override
    public double getDelay(final int index) {
        return this.weights[ClauseKind.RISK.ordinal()][index];
    }

    @Override
    public double getEase(final int index) {
        return this.values[ClauseKind.PREV.ordinal()][index];
    }

    @Override
    public double getHold(final int index) {
        return this.weights[ClauseKind.PREV.ordinal()][index];
    }

    @Override
    public double getRelease(final int index) {
        return this.values[ClauseKind.IMPACT.ordinal()][index];
    }

    @Override
    public double getSustain(final int index) {
        return this.weights[ClauseKind.IMPACT.ordinal()][index];
    }
}
