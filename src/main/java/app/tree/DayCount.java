package app.tree;

/**
 * A share in whole percent (0 to 100) that a cell holds for an axis, or one of the marks BLANK
 * (nothing to show), UNSET (not set) and NONE (set to nothing, which clears the value).
 * There is one instance for each share, so shares compare by identity.
 */
public final class DayCount {

    /**
     * The marks are negative, so they sort below every share, and getDays and format write them as
     * empty.
     */
    public static final DayCount BLANK = new DayCount(-3);
    public static final DayCount UNSET = new DayCount(-2);
    public static final DayCount NONE = new DayCount(-1);
    /**
     * 101 entries cover 0 to 100 inclusive.
     */
    private static final DayCount[] SHARES = new DayCount[101];
    static {
        for (int i = 0; i < SHARES.length; i++) {
            SHARES[i] = new DayCount(i);
        }
    }
    /** The whole share. */
    public static final DayCount DEFAULT = of(100);

    private final int value;

    private DayCount(int value) {
        this.value = value;
    }

    /** The share of the given percent, held within 0 to 100. */
    public static DayCount of(int percent) {
        // Values are clamped and never give a mark: 150 gives 100, and -5 gives 0.
        return SHARES[Math.max(0, Math.min(100, percent))];
    }

    /** Reads a share written in whole percent: null for no text or a text that is no number, NONE for an empty one. */
    public static DayCount parse(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            return NONE;
        }
        try {
            // "150" gives the share 100, and "-1" gives the share 0, not NONE.
            return of(Integer.parseInt(trimmed));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The percent of a share; the marks have negative values below every share. */
    public int getValue() {
        return value;
    }

    /** The percent as written in project files, empty for the marks. */
    public String getDays() {
        return value < 0 ? "" : Integer.toString(value);
    }

    /** The percent with the given number of decimals, empty for the marks. */
    public String format(int decimals) {
        // format(1) of 50 gives "50.0", and negative decimals count as 0. The decimal separator
        // follows the default locale.
        return value < 0 ? "" : String.format("%." + Math.max(0, decimals) + "f", (double) value);
    }

    @Override
    public String toString() {
        return format(0);
    }

    /** The share of an amount; NONE leaves nothing of it, the other marks all of it. */
    public double apply(double amount) {
        // For example, the share 40 of 200 gives 80. BLANK and UNSET return the amount unchanged.
        if (this == NONE) {
            return 0.0;
        }
        return value < 0 ? amount : amount * value / 100.0;
    }
}
