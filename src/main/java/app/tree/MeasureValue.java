package app.tree;

// A measure holding a plain numeric value
public class MeasureValue extends Measure {
    private final double amount;
    private int cachedLevel = -1;

    MeasureValue(double value) {
        amount = value;
    }

    // Returns the value of this measure
    @Override
    public double value() {
        return amount;
    }

    // Returns the preferred textual shorthand for this measure
    @Override
    public String text() {
        return format(2);
    }

    // Writes this measure's value to the given writer
    @Override
    public void write(RowWriter r, int abbrevLevel) {
        int flag = Workspace.getFlag();
        if (abbrevLevel == 2) {
            r.writeDouble(amount);
            if (flag != 0)
                return;
        }
        r.writeString(formatWithDecimal(abbrevLevel));
    }

    // Returns the index of this measure, according to fixed value selections
    @Override
    public int level() {
        if (cachedLevel < 0)
            cachedLevel = Measure.levelIndex(amount);
        return cachedLevel;
    }

    @Override
    public String toString() {
        return format(2);
    }
}
