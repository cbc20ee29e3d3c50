/*
 * Tracks a running range of ratings over tree nodes: each recorded Outcome feeds its alternate
 * rating into the low accumulator and its main rating into the high one, against the given node.
 * currentRange builds both accumulators into a new Outcome, and toString shows both through a
 * template decoded once at class load.
 */
package app.tree;

import java.util.List;

public class RatingTracker {

    private List<Outcome> entries = null;
    private SampleAccumulator low;
    private SampleAccumulator high;
    private static final String format;

    static {
        char[] chars = "".toCharArray();
        int k = chars.length;

        // Each char is XORed with 49 and a mask that cycles over seven values by position.
        for (int j = 0; j < k; ++j) {
            int mask;
            switch (j % 7) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 10;
                    break;
                case 4:
                    mask = 75;
                    break;
                case 5:
                    mask = 64;
                    break;
                default:
                    mask = 66;
                    break;
            }
            chars[j] ^= 49 ^ mask;
        }

        format = new String(chars).intern();
    }

    public RatingTracker(Workspace workspace) {
        this.low = new SampleAccumulator(workspace);
        this.high = new SampleAccumulator(workspace);
    }

    /**
     * The outcome goes into entries, when that list exists, before the null check, so a null
     * outcome is kept there but reaches neither accumulator.
     */
    public void record(TreeNode2 node, Outcome outcome) {
        if (this.entries != null) {
            this.entries.add(outcome);
        }

        if (outcome == null) {
            return;
        }
        this.low.addRecord(node, outcome.getAlternateRating());
        this.high.addRecord(node, outcome.getRating());
    }

    public Outcome currentRange() {
        CreditRating lowRating = this.low.build();
        CreditRating highRating = this.high.build();
        // Outcome takes the high rating first and the low one second.
        return new Outcome(highRating, lowRating);
    }

    @Override
    public String toString() {
        return String.format(format, this.high, this.low);
    }
}
