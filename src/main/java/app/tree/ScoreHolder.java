package app.tree;

class ScoreHolder {
    final ScoreContext owner;
    private ColumnFormat detail;
    private DataValue lowValue;
    private DataValue highValue;
    private Brush peakValue;

    private ScoreHolder(ScoreContext owner, ColumnFormat detail, DataValue lowValue, Brush peakValue, DataValue highValue) {
        this.owner = owner;
        set(detail, lowValue, peakValue, highValue);
    }

    public void set(ColumnFormat detail, DataValue lowValue, Brush peakValue, DataValue highValue) {
        this.detail = detail;
        this.lowValue = lowValue;
        this.peakValue = peakValue;
        this.highValue = highValue;
    }

    static ColumnFormat getDetail(ScoreHolder holder) {
        return holder.detail;
    }

    static DataValue getLowValue(ScoreHolder holder) {
        return holder.lowValue;
    }

    static DataValue getHighValue(ScoreHolder holder) {
        return holder.highValue;
    }

    static Brush getPeakValue(ScoreHolder holder) {
        return holder.peakValue;
    }

    ScoreHolder(ScoreContext owner, ColumnFormat detail, DataValue lowValue, Brush peakValue, DataValue highValue, ScoreMarkerA marker) {
        this(owner, detail, lowValue, peakValue, highValue);
    }
}
