package app.tree;

import java.util.List;

/**
 * Scores records on modules for a chart: the modules are its categories, each record a series of its scores on
 * them, and the value scale spans the scores found. A subclass says how a record scores on a module.
 */
public abstract class BaseScorer {
    /* The opaque guard that the scorers' loops test: not zero, so that each loop runs to its end. */
    private static int guard = 1;

    private final Workspace context;

    BaseScorer(Workspace ctx) {
        this.context = ctx;
    }

    static int guardFlag() {
        return guard;
    }

    /**
     * The categories are the modules in list order; each record becomes one series holding one
     * score per module, in that same order.
     */
    public ChartSpec score(List<ModuleNode> modules, List<Record> records) {
        Categories categories = new Categories("");
        for (ModuleNode module : modules) {
            categories.add(module.getQualifiedName(), module.toString());
        }
        SeriesList seriesList = new SeriesList();
        // With no nonzero score at all, the scale receives Double.MAX_VALUE and 0.0. Because
        // maxVal starts at 0.0, negative scores never lower it.
        double minVal = Double.MAX_VALUE;
        double maxVal = 0.0d;
        for (Record obj : records) {
            ScoreRow series = new ScoreRow(obj.getTitle(), categories.getAll());
            for (ModuleNode module : modules) {
                double dScore = scoreOf(obj, module);
                series.add(dScore);
                // zero scores do not widen the scale
                if (dScore == 0.0d) {
                    continue;
                }
                minVal = Math.min(minVal, dScore);
                maxVal = Math.max(maxVal, dScore);
            }
            seriesList.add(series);
        }
        return new ChartSpec(null, categories, OptionMap.create(this.context, minVal, maxVal, true), seriesList);
    }

    /**
     * A Quantity counts as its value or zero, and a Fee as a fraction (25 percent gives 0.25). Any
     * other result, or a thrown exception, scores 0.
     */
    private double scoreOf(Record obj, ModuleNode module) {
        try {
            Object scoreValue = computeScore(obj, module);
            if (scoreValue instanceof Quantity) {
                return Quantity.valueOrZero((Quantity) scoreValue);
            }
            if (scoreValue instanceof Fee) {
                return ((Fee) scoreValue).getPercent() / 100.0d;
            }
            return 0.0d;
        } catch (Exception e) {
            DebugLog.unwrap(e);
            return 0.0d;
        }
    }

    /**
     * Only a Quantity or a Fee yields a nonzero score.
     */
    abstract Object computeScore(Record rec, ModuleNode module);
}
