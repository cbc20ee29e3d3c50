package app.tree;

/**
 * The upper bound that a plan step has for a record: the step takes at most this number. EMPTY (and DEFAULT, which a scope
 * gives where it sets none) has no number; a text that is blank or no number parses to EMPTY.
 */
public final class UpperBound {
    public static final UpperBound EMPTY = new UpperBound(null, Double.NaN);
    /**
     * DEFAULT is the same instance as EMPTY, so no test can tell the two apart.
     */
    public static final UpperBound DEFAULT = EMPTY;

    private final String text;
    private final double value;

    private UpperBound(String text, double value) {
        this.text = text;
        this.value = value;
    }

    public static UpperBound parse(String text) {
        try {
            // Null text throws inside the try and also yields EMPTY. " 12.5 " keeps the text
            // "12.5". "Infinity" parses to a non-empty bound that isTrivial treats as no limit.
            return new UpperBound(text.trim(), Double.parseDouble(text.trim()));
        } catch (RuntimeException noNumber) {
            return EMPTY;
        }
    }

    public boolean isEmpty() {
        // Emptiness rests on the text being null, not on the value being NaN.
        return text == null;
    }

    /** Whether the value sets no limit on the step. */
    public boolean isTrivial() {
        return isEmpty() || Double.isInfinite(value);
    }

    /** The text that the number was read from, or "" where there is none. */
    @Override
    public String toString() {
        return isEmpty() ? "" : text;
    }
}
