package app.tree;

/**
 * The result of evaluating a catalogue node for a record: the rating it reaches and the
 * rating it falls back to when the first is not known (the high and the low end of the
 * range its children span).
 */
public class Outcome {

    /** No result: the node does not take part. */
    public static final Outcome NONE = new Outcome(null, null);
    /** The evaluation failed. */
    public static final Outcome ERROR = new Outcome(CreditRating.UNKNOWN, CreditRating.UNKNOWN);
    /** The node holds no values of its own. */
    public static final Outcome EMPTY = new Outcome(null, CreditRating.ANY);
    /** The record is left out; the result stands as it is. */
    public static final Outcome SKIPPED = new Outcome(CreditRating.NOT_APPLICABLE, CreditRating.NOT_APPLICABLE).withLevel(3);

    private final CreditRating rating;
    private final CreditRating fallback;
    private int level;

    /**
     * A new outcome starts at level 0, so it is not final.
     */
    public Outcome(CreditRating rating, CreditRating fallback) {
        this.rating = rating;
        this.fallback = fallback;
    }

    public CreditRating getRating() {
        return rating;
    }

    public CreditRating getAlternateRating() {
        return fallback;
    }

    /** The rating, or the fallback when there is no rating. */
    private CreditRating best() {
        // A null or ANY rating falls back to the fallback, which may itself be null.
        return rating == null || CreditRating.isNullOrAny(rating) ? fallback : rating;
    }

    /** The value the outcome stands for; ANY when there is none. */
    public CellValue getMode() {
        CreditRating best = best();
        // ANY is given when neither the rating nor the fallback is usable.
        return best == null ? CellValue.ANY : CreditRating.primaryOf(best);
    }

    /** The maturity of the rating the outcome stands for; -1 when there is none. */
    public int getKind() {
        CreditRating best = best();
        // -1 marks the absence of a rating, here and in getScore.
        return best == null ? -1 : best.getMaturity();
    }

    public double getScore() {
        CreditRating best = best();
        return best == null ? -1.0 : best.getScore();
    }

    public double getRawNumber() {
        return getScore();
    }

    /** The middle of the range between the rating and the fallback. */
    public double getDoubleValue() {
        // With one end missing, the value is the average of the end used by best alone. With no
        // usable end, it is 0.
        if (rating == null || fallback == null) {
            CreditRating best = best();
            return best == null ? 0.0 : best.averageRating();
        }
        // Example: averages of 2 and 4 give 3.
        return (rating.averageRating() + fallback.averageRating()) / 2.0;
    }

    public boolean isEmpty() {
        // EMPTY is not empty by this test, because it has a fallback.
        return rating == null && fallback == null;
    }

    /** Whether a known rating decides the outcome. */
    public boolean isResolved() {
        // Neither ANY nor UNKNOWN counts as resolved.
        return rating != null && !CreditRating.isNullOrAny(rating) && !CreditRating.isNullOrUnknown(rating);
    }

    /** Whether both ends of the range are known. */
    public boolean isComplete() {
        // A null end counts as unknown.
        return !CreditRating.isNullOrUnknown(rating) && !CreditRating.isNullOrUnknown(fallback);
    }

    /** Whether the rating and the fallback agree. */
    public boolean isMatch() {
        // A null rating never matches, even when the fallback is null too.
        return rating != null && rating.equals(fallback);
    }

    /** Whether the range spans more than one value, so it shows rounded. */
    public boolean isRounded() {
        // ERROR and SKIPPED have equal ends, so they are not rounded.
        return rating != null && fallback != null && !rating.equals(fallback);
    }

    /** Whether the outcome comes from a selected child and ends the evaluation. */
    public boolean isFinal() {
        // Only level 3 is final, and SKIPPED carries it.
        return level == 3;
    }

    /** The outcome marked with the level it was reached at. */
    public Outcome withLevel(int level) {
        // A copy is made so that shared constants such as SKIPPED are never changed.
        Outcome result = new Outcome(rating, fallback);
        result.level = level;
        return result;
    }

    public static String formatByKind(ExportContext kind, Outcome outcome) {
        return outcome == null ? "" : CreditRating.formatByKind(kind, outcome.best());
    }

    public static String format(Position position, Outcome outcome) {
        return outcome == null ? "" : CreditRating.formatByScale(position, outcome.best());
    }

    @Override
    public String toString() {
        // A range shows from its low end to its high end: the fallback first, then the rating.
        return isRounded() ? fallback + "-" + rating : String.valueOf(best());
    }
}
