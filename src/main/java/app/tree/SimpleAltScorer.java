/*
 * Scores a record on one catalog key through the renderer's evaluateSum call, turning a null
 * result into Quantity.zero() so no null reaches scoreOf.
 */
package app.tree;

public final class SimpleAltScorer extends ScoreEvaluator {
    private final CandidateSolver solver;

    public SimpleAltScorer(Workspace ctx) {
        super(ctx);
        this.solver = ctx.getRenderer();
    }

    @Override
    Object computeScore(Record obj, CatalogKey col) {
        Quantity dataValue = this.solver.evaluateSum(obj, null, null, col);
        if (dataValue == null) {
            return Quantity.zero();
        }
        return dataValue;
    }
}
