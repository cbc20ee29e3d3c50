package app.tree;

/** How the rating of a branch is given in an export mode: as a maturity level, a maturity value or a percentage. */
public enum Aggregator {
    MATURITY(ExportContext.MATURITY), MATURITY_A(ExportContext.MATURITY_A), PERCENT(ExportContext.PERCENT);

    private final ExportContext context;

    Aggregator(ExportContext context) {
        this.context = context;
    }

    /** The aggregator of an export mode; compliance gives maturity levels. */
    public static Aggregator forContext(ExportContext context) {
        for (Aggregator aggregator : values()) {
            if (aggregator.context == context) {
                return aggregator;
            }
        }
        // A mode with no aggregator of its own, such as compliance, falls back to maturity levels.
        return MATURITY;
    }

    /** The rating of the node as a number: its percentage, or its average maturity; null without a rating. */
    public Double aggregate(TreeNode2 node, CreditRating rating) {
        if (rating == null) {
            return null;
        }
        // Only PERCENT uses the score; both maturity kinds give the average rating.
        return this == PERCENT ? rating.getScore() : rating.averageRating();
    }

    /** The rating of the node as the text of its cell. */
    public String formatCell(TreeNode2 node, CreditRating rating) {
        // The cell text depends only on the export mode and the rating; the node is not read.
        return CreditRating.formatByKind(context, rating);
    }
}
