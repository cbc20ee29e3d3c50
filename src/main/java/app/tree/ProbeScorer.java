/*
 * Numbered-label scorer that asks the renderer for a record's bounds on one catalog key,
 * substituting Fee.EMPTY when none are found.
 */
package app.tree;

public final class ProbeScorer extends IndexedLabelScorer {
    private final CandidateSolver solver;

    public ProbeScorer(Workspace ctx) {
        super(ctx);
        this.solver = ctx.getRenderer();
    }

    @Override
    Object computeScore(Record obj, CatalogKey col) {
        CashFlow bestMatch = this.solver.getBounds(obj, null, null, col);
        if (bestMatch == null) {
            return Fee.EMPTY;
        }
        return bestMatch;
    }
}
