package app.tree;

/**
 * The lower bound that a plan step has for a record: the step takes at least this number. EMPTY (and DEFAULT, which a scope
 * gives where it sets none) has no number; a text that is blank or no number parses to EMPTY.
 */
public final class LowerBound {
    /**
     * EMPTY alone has null text, since parse only keeps trimmed non-null text; isEmpty relies on
     * that, not on the NaN value.
     */
    public static final LowerBound EMPTY = new LowerBound(null, Double.NaN);
    public static final LowerBound DEFAULT = EMPTY;

    private final String text;
    private final double value;

    private LowerBound(String text, double value) {
        this.text = text;
        this.value = value;
    }

    public static LowerBound parse(String text) {
        try {
            // A null text throws NullPointerException and a blank one NumberFormatException; both
            // are RuntimeExceptions, so both give EMPTY.
            return new LowerBound(text.trim(), Double.parseDouble(text.trim()));
        } catch (RuntimeException noNumber) {
            return EMPTY;
        }
    }

    public boolean isEmpty() {
        return text == null;
    }

    /** Whether the value sets no limit on the step. */
    public boolean isTrivial() {
        // Zero and negative bounds count as no limit, just as EMPTY does.
        return isEmpty() || value <= 0.0;
    }

    /** The text that the number was read from, or "" where there is none. */
    @Override
    public String toString() {
        return isEmpty() ? "" : text;
    }
}
