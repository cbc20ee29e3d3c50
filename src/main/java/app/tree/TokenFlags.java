/*
 * Holds token options: a kind number, a limit and four booleans (upper, lower, digits, signed).
 * The static presets all use kind 0 and limit 22 and differ only in which of these booleans are
 * true. Only upper and lower have setters, and they change the instance in place, so calling them
 * on a shared preset changes it for every caller; the copy constructor gives a separate instance
 * to change instead.
 */
package app.tree;

public class TokenFlags {

    public static final TokenFlags DEFAULT = new TokenFlags(0, 22, false, false, false, false);
    public static final TokenFlags UPPER = new TokenFlags(0, 22, true, false, false, false);
    public static final TokenFlags LOWER = new TokenFlags(0, 22, false, true, false, false);
    public static final TokenFlags UPPER_LOWER = new TokenFlags(0, 22, true, true, false, false);
    public static final TokenFlags DIGITS = new TokenFlags(0, 22, false, false, true, false);
    public static final TokenFlags SIGNED = new TokenFlags(0, 22, false, false, false, true);

    private int kind;
    private int limit;
    private boolean upper;
    private boolean lower;
    private boolean digits;
    private boolean signed;

    public TokenFlags(int kind, int limit, boolean upper, boolean lower, boolean digits, boolean signed) {
        this.kind = kind;
        this.limit = limit;
        this.upper = upper;
        this.lower = lower;
        this.digits = digits;
        this.signed = signed;
    }

    /**
     * All fields are primitives, so the copy is independent of the original, and later setUpper or
     * setLower calls on one do not affect the other.
     */
    public TokenFlags(TokenFlags copy) {
        this.kind = copy.kind;
        this.limit = copy.limit;

        this.upper = copy.upper;
        this.lower = copy.lower;
        this.digits = copy.digits;
        this.signed = copy.signed;
    }

    public int getKind() {
        return kind;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isUpper() {
        return upper;
    }

    public void setUpper(boolean upper) {
        this.upper = upper;
    }

    public boolean isLower() {
        return lower;
    }

    public void setLower(boolean lower) {
        this.lower = lower;
    }

    public boolean isDigits() {
        return digits;
    }

    public boolean isSigned() {
        return signed;
    }
}
