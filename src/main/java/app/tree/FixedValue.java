package app.tree;

/**
 * The fixed value that a plan step has for a record: the step takes exactly this number. EMPTY (and DEFAULT, which a scope
 * gives where it sets none) has no number; a text that is blank or no number parses to EMPTY.
 */
public final class FixedValue {
    public static final FixedValue EMPTY = new FixedValue(null, Double.NaN);
    /**
     * The same object as EMPTY, so == holds between the two.
     */
    public static final FixedValue DEFAULT = EMPTY;

    private final String text;
    private final double value;

    private FixedValue(String text, double value) {
        this.text = text;
        this.value = value;
    }

    public static FixedValue parse(String text) {
        try {
            // A null text throws inside the try and, like a blank or non-numeric one, gives EMPTY.
            return new FixedValue(text.trim(), Double.parseDouble(text.trim()));
        } catch (RuntimeException noNumber) {
            return EMPTY;
        }
    }

    public boolean isEmpty() {
        // Emptiness goes by the text, not the number; only EMPTY has a null text.
        return text == null;
    }

    /** Whether the value sets nothing for the step: a fixed value always does, unless it is empty. */
    public boolean isTrivial() {
        return isEmpty();
    }

    /** The text that the number was read from, or "" where there is none. */
    @Override
    public String toString() {
        return isEmpty() ? "" : text;
    }
}
