/*
 * Defines the interface of a value estimate whose concrete type create picks from the chart data:
 * risk data is checked first, then impact data, and anything else gets a selection-based score.
 * blend maps a ratio onto the range starting at DEFAULT_RATIO, and subclasses supply per-position,
 * per-frame and per-phase readings together with reset, prepare, update and apply steps.
 */
package app.tree;

public abstract class Interpolator {

    public static Interpolator create(ChartErrors data) {
        if (data.isRisk()) {
            return RiskEvaluator.evaluate(data);
        } else if (data.hasImpact()) {
            return ImpactAggregator.evaluateLinks(data);
        }
        return ScoreBase.estimateSelection(data);
    }

    /**
     * Not final, so reassigning it changes every later blend result.
     */
    static double DEFAULT_RATIO = 0.8;

    protected static double blend(double ratio) {
        // With the default 0.8, a ratio of 0 gives 0.8, 0.5 gives 0.9 and 1 gives 1.0; ratios
        // outside 0 to 1 map outside that range.
        return DEFAULT_RATIO + (1 - DEFAULT_RATIO) * ratio;
    }

    int index;

    double value;


    protected void setValue(double value) {
        this.value = value;
    }

    protected double getValue() {
        return value;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }


    /** Brings the values up to date before they are read; estimates that compute lazily override it. */
    public void reflectValue() {
    }

    public abstract double getLevel(int pos);

    public abstract double getWeight(int frame);

    public abstract void reset();

    public abstract boolean isDone();

    protected abstract void prepare();


    protected abstract void update(boolean contextA);

    public abstract double getSpeed(int phase);

    public abstract double getDelay(int phase);

    public abstract double getEase(int phase);

    public abstract double getHold(int phase);

    public abstract double getRelease(int phase);

    public abstract double getSustain(int phase);


    public abstract void copyFrom(Interpolator source);


    public abstract double getTotal();

    protected abstract void apply(ClauseKind group, int index, double weight);

}
