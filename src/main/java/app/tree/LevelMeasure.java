package app.tree;

public class LevelMeasure extends Measure {
    private final double amount;
    private final String description;
    private final String symbol;
    private int cachedLevel = -1;

    public LevelMeasure(int abbrevLevel, int level, double value) {
        amount = value;
        String desc = null;
        String name = Measure.resourceKey(abbrevLevel);
        if (TextResources.hasText(name)) {
            String nameWithLevel = name + "." + level;
            if (TextResources.hasText(nameWithLevel))
                desc = TextResources.lookup(nameWithLevel);
        }
        if (desc == null)
            description = String.format("%d - level %d", level, level);
        else
            description = desc;
        // The symbol is the part of the description before the dash
        int dash = description.indexOf('-');
        if (dash < 0)
            symbol = String.format("", level);
        else
            symbol = description.substring(0, dash).trim();
    }

    // Returns the value of this measure
    @Override
    public double value() {
        return amount;
    }

    // Returns the preferred textual shorthand for this measure
    @Override
    public String text() {
        return symbol;
    }

    @Override
    public String toString() {
        return description;
    }

    // Writes this measure's value to the given writer
    @Override
    public void write(RowWriter r, int abbrevLevel) {
        r.writeString(symbol);
    }

    // Returns the index of this measure, according to fixed value selections
    @Override
    public int level() {
        if (cachedLevel < 0)
            cachedLevel = Measure.levelIndex(amount);
        return cachedLevel;
    }
}
