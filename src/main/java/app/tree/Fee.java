package app.tree;

/**
 * The share that an amount at a rate gives: the amount times the rate, in percent. Pricing and rules
 * compute one per record; EMPTY is no fee at all and ZERO a fee of nothing.
 */
public class Fee extends CashFlow {

    public static final Fee EMPTY = new Fee(0, true);
    public static final Fee ZERO = new Fee(0, false);

    /** The amount times the rate, not rounded. */
    private final double level;

    private Fee(double level, boolean blank) {
        // The base keeps the level in whole hundredths, rounded. For example, 12.345 gives 1235.
        super((int) Math.round(level * 100), blank);
        this.level = level;
    }

    public static Fee of(double amount, Measure rate) {
        return of(amount, rate.value());
    }

    public static Fee of(double amount, double rate) {
        // The level is the plain product. For example, amount 200 at rate 0.15 gives 30.
        return new Fee(amount * rate, false);
    }

    /** The fee of the given step of ten percent, 0 to 10. */
    public static Fee ofIndex(int index) {
        // There is no range check, so index 3 gives 30 and index 12 gives 120.
        return new Fee(index * 10, false);
    }

    /** The sum of two shares; a missing or blank one counts as nothing. */
    public static CashFlow add(CashFlow first, CashFlow second) {
        double sum = 0;
        for (CashFlow flow : new CashFlow[] {first, second}) {
            // A null flow is skipped, so add(null, null) gives a fee of 0.
            if (flow != null) {
                sum += flow.getPercent();
            }
        }
        return new Fee(sum, false);
    }

    /** The combined share of the given items. */
    public static CashFlow feeFor(ItemList items) {
        // Starts at ZERO, not EMPTY, so an empty list gives a fee of nothing rather than no fee.
        CashFlow result = ZERO;
        for (Item item : items) {
            result = combine(result, item.getBrush());
        }
        return result;
    }

    /** What one plus a share (as a fraction of 1) is divided by to weigh it within 1/2 and 1. */
    public static double getDivisor() {
        // For example, a share of 0.5 weighs (1 + 0.5) / 2 = 0.75. Shares of 0 and 1 give 0.5 and
        // 1.
        return 2;
    }

    public double getLevel() {
        return level;
    }

    /** The share in whole percent. */
    public int getIndex() {
        // Rounds half up, so 12.5 gives 13.
        return (int) Math.round(level);
    }
}
