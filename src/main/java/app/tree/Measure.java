package app.tree;

import java.text.DecimalFormatSymbols;
import java.util.Arrays;

// A numeric measure that can be formatted at several abbreviation levels
public abstract class Measure {
    public static final Measure BLANK;
    public static final Measure ZERO;
    private static Measure[] PRESETS;
    private static final LevelMeasure[][] LEVEL_TABLE;
    private static final double[] THRESHOLDS;
    private static final String[] TEXTS;
    static {
        String[] t = new String[9];
        Arrays.fill(t, "");
        int ix = 0;
        // The texts are stored encoded in two blocks; each chunk is preceded by its length
        // and is decoded with a per-block key combined with a fixed mask sequence
        int[] masks = {49, 104, 86, 6, 98, 62, 85};
        String r = "";
        int length = r.length();
        char c = '\n';
        int j = -1;
        int key = 93;
        boolean secondBlock = false;
        while (length > 0) {
            j++;
            char[] chunk = r.substring(j, j + c).toCharArray();
            int k = 0;
            do {
                chunk[k] = (char) (chunk[k] ^ (key ^ masks[k % 7]));
                k++;
            } while (k < chunk.length);
            t[ix++] = new String(chunk).intern();
            if ((j += c) < length) {
                c = r.charAt(j);
                continue;
            }
            if (secondBlock)
                break;
            r = "";
            length = r.length();
            c = '\u0002';
            j = -1;
            key = 22;
            secondBlock = true;
        }
        TEXTS = t;
        BLANK = new BlankMeasure();
        ZERO = new ZeroMeasure();
        PRESETS = new Measure[]{new MeasureValue(0.01), new MeasureValue(0.1), new MeasureValue(0.5),
                new MeasureValue(1.0), new MeasureValue(2.0), new MeasureValue(3.0),
                new MeasureValue(4.0), new MeasureValue(5.0),
                new MeasureValue(10.0), new MeasureValue(50.0), new MeasureValue(100.0)};
        double[] VALUES = new double[]{0.01, 0.1, 1.0, 10.0, 100.0};
        LEVEL_TABLE = new LevelMeasure[5][VALUES.length];

        for (int row = 0; row < 5; row++)
            for (int i = 0; i < VALUES.length; i++)
                LEVEL_TABLE[row][i] = new LevelMeasure(row, i, VALUES[i]);
        THRESHOLDS = new double[VALUES.length - 1];

        // Boundaries between neighbouring level values, taken as their geometric mean
        for (int i2 = 0; i2 < THRESHOLDS.length; i2++)
            THRESHOLDS[i2] = Math.sqrt(VALUES[i2] * VALUES[i2 + 1]);
    }

    // Parses a string and returns a corresponding value
    public static Measure parse(String string) {
        try {
            return of(HumanNumbers.parseFloat(string));
        } catch (Exception e) {
            if (StringUtil.isBlank(string))
                return null;
            try {
                return of(Float.parseFloat(string));
            } catch (Exception e2) {
                // "[x]" denotes a logarithmic value: 10^(x/3)
                if (string.charAt(0) == '[')
                    try {
                        return of(Math.pow(10.0, Double.parseDouble(string.substring(1, string.length() - 1)) / 3.0));
                    } catch (Exception e3) {
                    }
                return BLANK;
            }
        }
    }

    // Returns a measure for a specified value: the "zero" value, a matching preset or a new one
    public static Measure of(double value) {
        int depth = Workspace.getDepth();
        if (value <= 0.0001) {
            return ZERO;
        }
        for (Measure v : PRESETS) {
            if (Math.abs((v.value() - value) / v.value()) < 0.01)
                return v;
            if (depth != 0)
                break;
        }
        return new MeasureValue(value);
    }

    // Returns the value of this measure
    public abstract double value();

    // Returns the preferred textual shorthand for this measure
    public abstract String text();

    // Formats the measure for output at the given abbreviation level
    public final String format(int abbrevLevel) {
        if (this == BLANK)
            return "";
        if (this == ZERO)
            return "";
        double value = value();
        if (value < 0)
            return "";
        if (value == 0)
            return "";
        if (abbrevLevel == 2)
            return HumanNumbers.formatCompact(value);
        int level = level();
        return LEVEL_TABLE[abbrevLevel][level].text();
    }

    // Formats the measure, appending the decimal separator and a suffix when it has no separator
    public String formatWithDecimal(int abbrevLevel) {
        String text = format(abbrevLevel);
        char separator = new DecimalFormatSymbols(Localizer.getLocale()).getDecimalSeparator();
        if (!text.contains(separator + ""))
            return text + separator + TEXTS[7];
        return text;
    }

    // Writes this measure's value to the given writer
    public abstract void write(RowWriter r, int abbrevLevel);

    // Returns the index of this measure among the level values
    public abstract int level();

    static int levelIndex(double value) {
        int depth = Workspace.getDepth();
        int i = 0;
        while (i < THRESHOLDS.length) {
            double threshold = THRESHOLDS[i];
            int comp = value < threshold ? -1 : (value == threshold ? 0 : 1);
            if (depth != 0)
                return comp;
            if (comp < 0)
                return i;
            i++;
        }
        return LEVEL_TABLE[0].length - 1;
    }

    // Returns the larger of two measures, or the other one when one is null
    public static Measure max(Measure column1, Measure column2) {
        if (column1 == null)
            return column2;
        if (column2 == null)
            return column1;
        return column1.value() > column2.value() ? column1 : column2;
    }

    public static LevelMeasure[] levelRow(int level) {
        return LEVEL_TABLE[level];
    }

    static String resourceKey(int level) {
        switch (level) {
            case 0:
                return TEXTS[6];
            case 1:
                return TEXTS[5];
            case 3:
                return TextResources.hasText(TEXTS[3]) ? TEXTS[4] : TEXTS[1];
            case 4:
                return TEXTS[2];
        }
        return null;
    }

    public static String displayName(int level) {
        String key = resourceKey(level);
        if (TextResources.hasText(key))
            return TextResources.lookup(key);
        return TextResources.lookup(TEXTS[8]);
    }

    public static String label(int level) {
        return TextResources.lookup(TEXTS[0]);
    }
}
