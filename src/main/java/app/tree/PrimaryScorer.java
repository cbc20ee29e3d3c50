/*
 * Scores a record against a module through the renderer's evaluate call, turning a null result
 * into Quantity.zero() so computeScore never returns null.
 */
package app.tree;

public final class PrimaryScorer extends BaseScorer {
    private final CandidateSolver solver;

    public PrimaryScorer(Workspace ctx) {
        super(ctx);
        this.solver = ctx.getRenderer();
    }

    @Override
    Object computeScore(Record obj, ModuleNode prof) {
        Quantity dataValue = this.solver.evaluate(obj, prof, null, null);
        if (dataValue == null) {
            return Quantity.zero();
        }
        return dataValue;
    }
}
