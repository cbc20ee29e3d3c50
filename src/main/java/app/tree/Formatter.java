package app.tree;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Writes scores and other numbers as text: at most two decimals, no trailing zeros, a point before the decimals. */
public final class Formatter {

    /**
     * Locale.ROOT keeps the point as the mark in every locale. "0.##" writes 2.50 as 2.5 and 3.0
     * as 3.
     */
    private static final DecimalFormat NUMBER = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));

    private Formatter() {
    }

    public static String format(double value) {
        if (Double.isNaN(value)) {
            // NaN shows as an empty text.
            return "";
        }
        // DecimalFormat is not thread-safe, so calls on the shared instance are locked.
        synchronized (NUMBER) {
            return NUMBER.format(value);
        }
    }
}
