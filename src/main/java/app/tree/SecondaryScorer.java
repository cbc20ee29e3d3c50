/*
 * Scores a record against a module through the renderer's evaluateSum call, turning a null result
 * into Quantity.zero() so computeScore never returns null.
 */
package app.tree;

public final class SecondaryScorer extends BaseScorer {
    private final CandidateSolver solver;

    public SecondaryScorer(Workspace ctx) {
        super(ctx);
        this.solver = ctx.getRenderer();
    }

    @Override
    Object computeScore(Record obj, ModuleNode prof) {
        Quantity dataValue = this.solver.evaluateSum(obj, prof, null, null);
        if (dataValue == null) {
            return Quantity.zero();
        }
        return dataValue;
    }
}
