/*
 * Bundles the detail, low, peak and high values that ScoreContext stores for one record. The
 * static getters take the holder as an argument and throw on a null holder, which ScoreContext's
 * getters catch to return null.
 */
package app.tree;

class ScoreHolder {
    final ScoreContext owner;
    private Measure detail;
    private Quantity lowValue;
    private Quantity highValue;
    private CashFlow peakValue;

    private ScoreHolder(ScoreContext owner, Measure detail, Quantity lowValue, CashFlow peakValue, Quantity highValue) {
        this.owner = owner;
        set(detail, lowValue, peakValue, highValue);
    }

    public void set(Measure detail, Quantity lowValue, CashFlow peakValue, Quantity highValue) {
        this.detail = detail;
        this.lowValue = lowValue;
        this.peakValue = peakValue;
        this.highValue = highValue;
    }

    static Measure getDetail(ScoreHolder holder) {
        return holder.detail;
    }

    static Quantity getLowValue(ScoreHolder holder) {
        return holder.lowValue;
    }

    static Quantity getHighValue(ScoreHolder holder) {
        return holder.highValue;
    }

    static CashFlow getPeakValue(ScoreHolder holder) {
        return holder.peakValue;
    }

    /**
     * Package-level entry used by ScoreContext, which passes null for the marker; it delegates to
     * the private constructor, which stores all four values.
     */
    ScoreHolder(ScoreContext owner, Measure detail, Quantity lowValue, CashFlow peakValue, Quantity highValue, ScoreMarkerA marker) {
        this(owner, detail, lowValue, peakValue, highValue);
    }
}
