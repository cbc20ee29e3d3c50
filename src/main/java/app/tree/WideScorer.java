/*
 * Scores a record against a module through the render context's evaluateValue call, turning a null
 * result into Quantity.zero() so computeScore never returns null.
 */
package app.tree;

public final class WideScorer extends BaseScorer {
    private final MultiScoreSource solver;

    public WideScorer(Workspace ctx) {
        super(ctx);
        this.solver = ctx.getRendererContext();
    }

    @Override
    Object computeScore(Record obj, ModuleNode prof) {
        Quantity dataValue = this.solver.evaluateValue(obj, prof, null, null, null, null);
        if (dataValue == null) {
            return Quantity.zero();
        }
        return dataValue;
    }
}
