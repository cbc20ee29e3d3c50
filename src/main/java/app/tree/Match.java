package app.tree;

/**
 * The span of percent values that a rule's range asks for, from min to max: -99 stands for no lower
 * bound and 100 for no upper one. A value outside the span is weighed by how far off it lies.
 */
public class Match {

    private static final int NO_MIN = -99;
    private static final int NO_MAX = 100;

    /** The span that every value lies in. */
    public static final Match ANY = new Match(NO_MIN, NO_MAX);

    private final int min;
    private final int max;

    public Match(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /** Reads a span written as "min-max", "min", "-max" (no lower bound) or "min-" (no upper bound). */
    public Match(String spec) {
        String text = spec.trim();
        // The search starts at index 1 so that a leading minus is not taken as the separator.
        int dash = text.indexOf('-', 1);
        // For example, "-20" gives min -99 and max 20.
        if (text.startsWith("-")) {
            min = NO_MIN;
            max = Integer.parseInt(text.substring(1).trim());
        } else if (dash < 0) {
            // A single number gives a span of that value alone.
            min = max = Integer.parseInt(text);
        } else {
            min = Integer.parseInt(text.substring(0, dash).trim());
            String upper = text.substring(dash + 1).trim();
            // For example, "30-" gives 30 to 100.
            max = upper.isEmpty() ? NO_MAX : Integer.parseInt(upper);
        }
    }

    /** How far a share (a fraction of 1) lies outside the span: below it negative, above it positive, 0 inside. */
    public double apply(double fraction) {
        double percent = fraction * 100;
        if (percent < min) {
            // For example, a share of 0.25 against min 40 gives (25 - 40) / 100 = -0.15.
            return (percent - min) / 100;
        }
        if (percent > max) {
            return (percent - max) / 100;
        }
        return 0;
    }

    /** How many steps of ten percent the value lies outside the span: below it negative, above it positive. */
    public int getSize(int percent) {
        if (percent < min) {
            // The distance is rounded up to whole steps: percent 25 against min 40 gives -((15 +
            // 9) / 10) = -2.
            return -((min - percent + 9) / 10);
        }
        if (percent > max) {
            // Percent 101 against max 100 gives (1 + 9) / 10 = 1, so any distance counts as at
            // least one step.
            return (percent - max + 9) / 10;
        }
        return 0;
    }

    /** How far off the value lies, in steps of ten percent: 0 inside the span. */
    public int score(int percent) {
        return Math.abs(getSize(percent));
    }

    @Override
    public String toString() {
        if (min == max) {
            return Integer.toString(min);
        }
        if (min == NO_MIN) {
            // ANY is written as the empty text.
            return max == NO_MAX ? "" : "-" + max;
        }
        return max == NO_MAX ? min + "-" : min + "-" + max;
    }
}
