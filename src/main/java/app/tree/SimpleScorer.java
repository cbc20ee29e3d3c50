/*
 * Scores a record on one catalog key through the renderer's evaluate call, turning a null result
 * into Quantity.zero() so no null reaches scoreOf.
 */
package app.tree;

public final class SimpleScorer extends ScoreEvaluator {
    private final CandidateSolver solver;

    public SimpleScorer(Workspace ctx) {
        super(ctx);
        this.solver = ctx.getRenderer();
    }

    @Override
    Object computeScore(Record obj, CatalogKey col) {
        Quantity dataValue = this.solver.evaluate(obj, null, null, col);
        if (dataValue == null) {
            return Quantity.zero();
        }
        return dataValue;
    }
}
