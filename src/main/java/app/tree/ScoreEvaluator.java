/*
 * Turns scores of records on catalog keys into chart data. evaluate builds the categories from the
 * keys, asks subclasses for a raw score per record and key through computeScore, turns it into a
 * double in scoreOf, and passes the observed score range to buildResult, which subclasses may
 * replace to shape the value axis.
 */
package app.tree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class ScoreEvaluator {
    private final Workspace context;
    protected String title;
    private String name;
    private Set<Record> visited = new HashSet();

    ScoreEvaluator(Workspace ctx) {
        this.context = ctx;
    }

    /**
     * With a nonzero guard flag each record becomes one row of scores in key order, and zero
     * scores are left out of the range: scores 0.5, 0 and 2 give min 0.5 and max 2.
     */
    public ChartSpec evaluate(List<CatalogKey> keys, List<Record> records) {
        int i = BaseScorer.guardFlag();
        Categories categories = new Categories("");
        for (CatalogKey catalogKey : keys) {
            categories.add(catalogKey.getPrefix(), catalogKey.getDisplayName());
            if (i == 0) {
                break;
            }
        }
        SeriesList seriesList = new SeriesList();
        // Max starts at 0, so if no score is positive max stays 0, and min stays Double.MAX_VALUE
        // when no non-zero score is seen, for example with an empty record list.
        double minVal = Double.MAX_VALUE;
        double maxVal = 0.0d;
        Iterator<Record> iterator = records.iterator();
        outer:
        while (true) {
            // first tells whether records remain, then holds the sign of the last score
            int state = iterator.hasNext() ? 1 : 0;
            inner:
            while (state != 0) {
                Record obj = iterator.next();
                ScoreRow series = new ScoreRow(obj.getTitle(), categories.getAll());
                for (CatalogKey catalogKey : keys) {
                    double dScore = scoreOf(obj, catalogKey);
                    series.add(dScore);
                    state = dScore > 0.0d ? 1 : dScore == 0.0d ? 0 : -1;
                    if (i == 0) {
                        continue inner;
                    }
                    if (state == 0 && i != 0) {
                        continue;
                    }
                    if (dScore < minVal) {
                        minVal = dScore;
                    }
                    if (dScore > maxVal) {
                        maxVal = dScore;
                    }
                    if (i == 0) {
                        break;
                    }
                }
                seriesList.add(series);
                if (i != 0) {
                    continue outer;
                }
                break;
            }
            OptionMap optionMapBuildResult = buildResult(minVal, maxVal);
            return new ChartSpec(this.name, categories, optionMapBuildResult, seriesList);
        }
    }

    /**
     * Default axis: delegates to OptionMap.create with the workspace, the range and true.
     */
    protected OptionMap buildResult(double tag, double num) {
        return OptionMap.create(this.context, tag, num, true);
    }

    /**
     * A Quantity becomes its value or zero, a Fee its percent divided by 100 (25 gives 0.25), and
     * any other type 0.0; an exception is passed to DebugLog.unwrap and also yields 0.0.
     */
    private double scoreOf(Record obj, CatalogKey catalogKey) {
        try {
            Object scoreValue = computeScore(obj, catalogKey);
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

    abstract Object computeScore(Record rec, CatalogKey col);
}
