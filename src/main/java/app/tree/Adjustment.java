package app.tree;

/**
 * A point on a project's ordered scale (its phases): a whole value, shown by its number, that can be switched off.
 * Points are equal when their values are.
 */
public class Adjustment {
    /** Before every point: the neutral element of {@link #combine}. */
    public static final Adjustment FIRST = new BlankAttrKey(Integer.MIN_VALUE);
    /** After every point. */
    public static final Adjustment LAST = new BlankAttrKey(Integer.MAX_VALUE);
    /** No point at all. */
    public static final Adjustment NONE = new BlankAttrKey(-1);
    public static final Adjustment BLANK = new BlankAttrKey(0);
    /** The point of a reading that no one has set. */
    public static final Adjustment UNSET = NONE;
    /**
     * The same object as FIRST, so it loses to every other point in combine.
     */
    public static final Adjustment DEFAULT = FIRST;

    private final int value;
    /**
     * Switching a point off plays no part in equals or hashCode: points differ only by value.
     */
    private boolean enabled = true;

    public Adjustment(int value) {
        this.value = value;
    }

    public static Adjustment of(int value) {
        return new Adjustment(value);
    }

    /** The point that the text names by its number, or null. */
    public static Adjustment parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Blanks around the number are ignored, so " 7 " gives the point 7. A number outside
            // int range gives null.
            return new Adjustment(Integer.parseInt(text.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The later of two points; either may be missing. */
    public static Adjustment combine(Adjustment first, Adjustment second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        // On equal values the first is kept: combine(a, b) returns a when both are 3.
        return second.value > first.value ? second : first;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return toString();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void write(JsonWriter output) {
        // Written as its label, which for a plain point is its number as text.
        output.value(getLabel());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Adjustment && ((Adjustment) other).value == value;
    }

    @Override
    public int hashCode() {
        // Equal values give equal hashes, matching equals.
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
