/*
 * Holds one row's reading: an adjustment state, a numeric value, text and tags, plus per-column
 * status, minimum and maximum arrays that stay parallel by index. describe picks one display
 * string by precedence. reorder rebuilds the three column arrays to a new column order. The
 * Workspace given at construction is read only for its lock flag when describing.
 */
package app.tree;

import java.util.Arrays;
import java.util.Set;

public class Reading {
    private final Workspace source;
 
    /**
     * setState accepts null, and isUnset, getState and getStateText all treat null the same as
     * UNSET.
     */
    private Adjustment state = Adjustment.UNSET;

    double value = 0;

    String text;

    Set<Tag> tags;

    Status[] kinds;

    double[] minValues;

    double[] maxValues;

    /**
     * All three column arrays get numColumns slots, with kinds starting as UNKNOWN and the min and
     * max bounds as 0.0.
     */
    Reading(int numColumns, Workspace source) {
        kinds = new Status[numColumns];
        this.source = source;
        Arrays.fill(kinds, Status.UNKNOWN);
        minValues = new double[numColumns];
        maxValues = new double[numColumns];
    }

    public boolean isUnset() {
        return state == null || state == Adjustment.UNSET;
    }

    public Adjustment getState() {
        return state == null ? Adjustment.UNSET : state;
    }

    public double getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public Set<Tag> getTags() {
        return tags;
    }

    public Status getKind(int column) {
        return kinds[column];
    }

    /**
     * Computed once at class load by decode and returned by describe when only text or tags are
     * present.
     */
    private static final String detailsMarker = decode("", 107);

    /**
     * XORs each char with key XOR a mask that cycles every seven positions by index, then interns
     * the result; the output has the same length as the input.
     */
    private static String decode(String s, int key) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 72;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 45;
                    break;
                case 4:
                    mask = 42;
                    break;
                case 5:
                    mask = 8;
                    break;
                default:
                    mask = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * Precedence is: a set state wins, then a positive value when the workspace is locked, then
     * non-empty text or tags (&& binds tighter than ||), else an empty string. For example, an
     * UNSET reading with value 0 and a non-empty tag set returns detailsMarker even when locked.
     */
    String describe() {
        if (!isUnset()) {
            return state.toString();
        }

        if (source.isLocked() && value > 0) {
            return HumanNumbers.formatCompact(value);
        }
        else if (text != null && text.length() > 0 || tags != null && tags.size() > 0)
            return detailsMarker;
        else {
            return "";
        }
    }

    /**
     * view[i] names the old column that becomes column i, and a negative entry gives a fresh
     * column with UNKNOWN and zero bounds. For example, view {2,-1,0} moves old column 2 to 0,
     * adds a blank column 1 and moves old column 0 to 2. The locals keep the old arrays while the
     * fields are replaced.
     */
    void reorder(int[] view) {
        Status[] kinds = this.kinds;
        double[] minValues = this.minValues;
        double[] maxValues = this.maxValues;
        this.kinds = new Status[view.length];
        this.minValues = new double[view.length];
        this.maxValues = new double[view.length];
        Arrays.fill(this.kinds, Status.UNKNOWN);
        for (int i = 0; i < view.length; i++) 
        {
            int index = view[i];
            if (index >= 0) {
                this.kinds[i] = kinds[index];
                this.minValues[i] = minValues[index];
                this.maxValues[i] = maxValues[index];
            }
        }
    }

    public void setState(Adjustment state) {
        this.state = state;
    }

    public String getStateText() {
        return isUnset() ? "" : state.toString();
    }
}
