package app.tree;

/**
 * The value of a cell of the model: a maturity level L0 to L5, or one of the markers for a cell that holds no level
 * (ANY: nothing set, NA: not applicable, NS: not supplied, UNK: unknown).
 * <p>
 * The constants stand in rising order, so that comparing two values (rank, compareTo) compares their strength; the
 * markers rank below every level. Each level carries the efficacy that it stands for, from 0 (L0) to 1 (L5); the
 * markers carry negative codes instead (-1 nothing set, -2 not applicable or not supplied, -3 unknown).
 */
public enum CellValue {
    /**
     * Order matters: rank and compareTo follow it, and markers must stand below L0. NA and NS
     * share the code -2.
     */
    ANY("", -1f), NA("n/a", -2f), NS("n/s", -2f), UNK("?", -3f),
    L0("L0", 0f), L1("L1", 0.1f), L2("L2", 0.5f), L3("L3", 0.9f), L4("L4", 0.95f), L5("L5", 1f);

    /** The six maturity levels, from L0 to L5. */
    public static final CellValue[] MATURITY_05 = { L0, L1, L2, L3, L4, L5 };

    private final String label;
    private final float value;

    CellValue(String label, float value) {
        this.label = label;
        this.value = value;
    }

    /** The efficacy of a level (0 to 1), or the negative code of a marker. */
    public float getValue() {
        return value;
    }

    public float amount() {
        return value;
    }

    public float getFloatValue() {
        return value;
    }

    public float getNumeric() {
        return value;
    }

    public float score() {
        return value;
    }

    /** The weight that a cell holding this value gives to its node (a marker gives its negative code). */
    public double getLevelWeight() {
        return value;
    }

    /** The position of the value in the rising order of strength. */
    public int rank() {
        return ordinal();
    }

    public int getRank() {
        return rank();
    }

    /** The number of a maturity level (0 to 5), or -1 for a marker. */
    public int getIndex() {
        // Counted from L0, so L3 gives 3.
        return value < 0 ? -1 : ordinal() - L0.ordinal();
    }

    /** The text in which the value is written to files and cells, and read back by {@link #parse(String)}. */
    public String text() {
        return label;
    }

    /** The text shown for the value. */
    public String getText() {
        return TextUtil.translate(label);
    }

    public String getDisplay() {
        return getText();
    }

    /** The code under which the value is kept in the settings. */
    public String getCode() {
        return name();
    }

    /** The text of the value in the lists of the given project; levels read the same in every project. */
    public String describe(Object project) {
        return getText();
    }

    public String format(Object project) {
        return getText();
    }

    public boolean isNa() {
        return this == NA;
    }

    public boolean isNotApplicable() {
        return isNa();
    }

    /** A cell that is not applicable has no level to show. */
    public boolean isBlank() {
        return isNa();
    }

    /** An unknown level is left out of comparisons. */
    public boolean isIgnored() {
        return this == UNK;
    }

    /** Whether the value is a marker that states something about the cell (NA, NS, UNK) rather than a level. */
    public boolean isConstrained() {
        // ANY is left out although its code is negative. NA, NS and UNK give true.
        return this != ANY && value < 0;
    }

    public boolean isSet() {
        return isConstrained();
    }

    /** Whether nothing is set: no value, or ANY. */
    public static boolean isUnset(CellValue value) {
        return value == null || value == ANY;
    }

    public static boolean isCleared(CellValue value) {
        return isUnset(value);
    }

    public static boolean isEmpty(CellValue value) {
        return isUnset(value);
    }

    public static boolean isNullValue(CellValue value) {
        return isUnset(value);
    }

    public static boolean isBlank(CellValue value) {
        // A null value counts as blank. Only NA is blank, NS is not.
        return value == null || value.isBlank();
    }

    /** The weaker of two values; a missing value gives the other. */
    public static CellValue merge(CellValue a, CellValue b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        // Markers rank below levels, so merging L3 with NA gives NA.
        return a.rank() <= b.rank() ? a : b;
    }

    /** The stronger of two values; a missing value gives the other. */
    public static CellValue intersect(CellValue a, CellValue b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.rank() >= b.rank() ? a : b;
    }

    /** The weaker of two values, where a value that sets nothing gives way to the other. */
    public static CellValue combine(CellValue a, CellValue b) {
        // Unlike merge, where ANY ranks lowest and would win: combine(ANY, L3) gives L3, while
        // merge(ANY, L3) gives ANY.
        if (isUnset(a)) {
            return b;
        }
        if (isUnset(b)) {
            return a;
        }
        return merge(a, b);
    }

    /** The level nearest to an efficacy (0 to 1); a negative number gives the marker of that code. */
    public static CellValue ofNumber(double number) {
        CellValue best = null;
        for (CellValue candidate : values()) {
            // Levels answer non-negative numbers and markers negative ones, so 0 never yields ANY.
            if ((candidate.value < 0) != (number < 0)) {
                continue;
            }
            // Strict less-than keeps the earlier constant on a tie, so -2 gives NA and never NS.
            // 0.6 gives L2, 0.93 gives L4, and -1.4 gives ANY.
            if (best == null || Math.abs(candidate.value - number) < Math.abs(best.value - number)) {
                best = candidate;
            }
        }
        return best;
    }

    public static CellValue of(double number) {
        return ofNumber(number);
    }

    /** The value written as the given name or text (any case, surrounding blanks ignored), or null. */
    public static CellValue fromName(String name) {
        if (name == null) {
            return null;
        }
        String text = name.trim();
        for (CellValue candidate : values()) {
            // ANY's empty label is skipped here; ANY is found by its name or by empty text below.
            if (candidate.name().equalsIgnoreCase(text) || (!candidate.label.isEmpty() && candidate.label.equalsIgnoreCase(text))) {
                return candidate;
            }
        }
        // Blank text means nothing set; any other unknown text gives null.
        return text.isEmpty() ? ANY : null;
    }

    public static CellValue parse(String text) {
        return fromName(text);
    }

    /** The value of the given text, which may also be a number (see {@link #ofNumber(double)}), or null. */
    public static CellValue parseValue(String text) {
        CellValue found = fromName(text);
        // Null text stays null without trying to read a number.
        if (found != null || text == null) {
            return found;
        }
        try {
            // "0.93" gives L4; text that is neither a value nor a number gives null.
            return ofNumber(Double.parseDouble(text.trim()));
        } catch (NumberFormatException notANumber) {
            return null;
        }
    }

    /** The value an unreadable entry of an imported table takes: nothing set. */
    public static final CellValue DEFAULT = ANY;

    /** Whether the value sets nothing, so that an import passes it over. */
    public boolean isMissing() {
        // Only ANY is missing; the other markers are imported.
        return this == ANY;
    }
}
