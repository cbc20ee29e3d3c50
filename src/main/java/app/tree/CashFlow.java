package app.tree;

import java.awt.Color;
import java.util.Locale;

/**
 * A share on the percent scale that rules weigh and reports colour, held in hundredths of a percent.
 * Shares fall into the levels 0 to 5, each with its colour: 0 for no share, then one level for each
 * fifth of the whole. Combining two shares keeps the larger one. NONE is no share at all and shows blank.
 */
public class CashFlow {

    private static final Color[] COLORS = {new Color(76, 175, 80), new Color(139, 195, 74),
            new Color(255, 235, 59), new Color(255, 152, 0), new Color(255, 87, 34), new Color(244, 67, 54)};

    /**
     * NONE and DEFAULT both hold 0. Only NONE is blank, so it shows empty and gives way in
     * combine.
     */
    public static final CashFlow NONE = new CashFlow(0, true);
    /** A share of nothing. */
    public static final CashFlow DEFAULT = new CashFlow(0, false);

    private final int amount;
    private final boolean blank;

    protected CashFlow(int amount, boolean blank) {
        this.amount = amount;
        this.blank = blank;
    }

    /** The number of levels. */
    public static int count() {
        return COLORS.length;
    }

    /** The colour of a level; levels out of range take the nearest one. */
    public static Color color(int level) {
        return COLORS[Math.max(0, Math.min(COLORS.length - 1, level))];
    }

    /** The larger of two shares; a missing or blank one yields the other. */
    public static CashFlow combine(CashFlow first, CashFlow second) {
        if (first == null || first.blank) {
            // When both are missing, the result is the first: null, or the blank one.
            return second == null ? first : second;
        }
        if (second == null || second.blank) {
            return first;
        }
        // On equal amounts the first is kept.
        return second.amount > first.amount ? second : first;
    }

    /** The share in hundredths of a percent. */
    public int getAmount() {
        return amount;
    }

    public double getPercent() {
        // 1234 hundredths gives 12.34.
        return amount / 100.0;
    }

    public Color getColor() {
        // Rounds up to the next fifth, so a share exactly on a boundary stays in the lower level.
        // 2000 (20%) gives (10000 + 9999) / 10000 = 1, 2001 gives 2, and 10000 gives 5. Amounts
        // above 100% are held at level 5 by color.
        return color(amount <= 0 ? 0 : (amount * (COLORS.length - 1) + 9999) / 10000);
    }

    public Color getBorderColor() {
        return getColor().darker();
    }

    /** The share as a plain number for files, blank for NONE. */
    public String getText() {
        // Locale.ROOT keeps a dot as the decimal sign in files, whatever the user's locale.
        return blank ? "" : String.format(Locale.ROOT, "%.2f", getPercent());
    }

    @Override
    public String toString() {
        // Uses the default locale, so the decimal sign may differ from getText.
        return blank ? "" : String.format("%.2f", getPercent());
    }
}
