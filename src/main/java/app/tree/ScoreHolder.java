package app.tree;

class ScoreHolder {
    final ScoreContext owner;
    private Measure detail;
    private DataValue lowValue;
    private DataValue highValue;
    private CashFlow peakValue;

    private ScoreHolder(ScoreContext owner, Measure detail, DataValue lowValue, CashFlow peakValue, DataValue highValue) {
        this.owner = owner;
        set(detail, lowValue, peakValue, highValue);
    }

    public void set(Measure detail, DataValue lowValue, CashFlow peakValue, DataValue highValue) {
        this.detail = detail;
        this.lowValue = lowValue;
        this.peakValue = peakValue;
        this.highValue = highValue;
    }

    static Measure getDetail(ScoreHolder holder) {
        return holder.detail;
    }

    static DataValue getLowValue(ScoreHolder holder) {
        return holder.lowValue;
    }

    static DataValue getHighValue(ScoreHolder holder) {
        return holder.highValue;
    }

    static CashFlow getPeakValue(ScoreHolder holder) {
        return holder.peakValue;
    }

    ScoreHolder(ScoreContext owner, Measure detail, DataValue lowValue, CashFlow peakValue, DataValue highValue, ScoreMarkerA marker) {
        this(owner, detail, lowValue, peakValue, highValue);
    }
}
