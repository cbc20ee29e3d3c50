/*
 * Turns doubles into short display texts and parses such texts back, using locale-aware formats
 * that are built on first use. A static initializer unpacks a table of texts into suffixes, and
 * the compact, percent and fallback paths read that table by index. formatCompact picks a scale by
 * magnitude and hands the scaled value to formatWithSuffix, which picks one of five DecimalFormat
 * patterns by size. The parse methods strip a trailing K or M multiplier before parsing with the
 * shared number format. All formats are static fields created lazily without locking, so all
 * callers share one instance of each.
 */
package app.tree;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Locale;

public class HumanNumbers {

    /**
     * Stays null until initFormats runs, and every method that reads it or percentFormat checks
     * for null first.
     */
    private static NumberFormat numberFormat;
    private static NumberFormat percentFormat;
    /**
     * The five pattern formats are created together in formatWithSuffix, which tests only
     * largeFormat, so they must stay assigned as one group.
     */
    private static DecimalFormat largeFormat;
    private static DecimalFormat mediumFormat;
    private static DecimalFormat smallFormat;
    private static DecimalFormat tinyFormat;
    private static DecimalFormat microFormat;
    private static final NumberFormat plainFormat;

    private static final StringBuilder buffer;
    /**
     * The unpacked text table; each index is fixed by the order in which chunks are unpacked.
     */
    private static final String[] suffixes;

    static {
        // Unpack the texts: two packed parts under different keys,
        // each chunk after the first of a part is preceded by its length.
        String[] texts = new String[11];
        // Filling with empty texts keeps every slot non-null even if fewer than eleven chunks are
        // unpacked.
        Arrays.fill(texts, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk of each part has a fixed length (4 here, 10 in the second part); every
        // later chunk's length is read from the character just before it.
        int chunkLength = 4;
        int key = 118;
        int offset = -1;
        boolean secondPart = false;
        while (packedLength > 0) {
            offset++;
            // Offset starts at -1 so the first chunk begins at 0; for later chunks it points at
            // the length character, and the increment skips it.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the chunk and is
                // combined with the part's key, e.g. position 0 of the first part uses 118 ^ 90 =
                // 44.
                switch (index % 7) {
                    case 0:
                        mask = 90;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 106;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 15;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Count keeps running across both parts, so the second part's texts follow the first
            // part's in the table.
            texts[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // Once the second part is used up the loop ends; otherwise it resets the offset and
            // switches to the second part with key 108.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 10;
            key = 108;
            offset = -1;
            secondPart = true;
        }
        suffixes = texts;

        // The cast assumes the locale instance is a DecimalFormat; any failure, including a failed
        // cast, goes to DebugLog.unwrap so class loading still completes.
        plainFormat = NumberFormat.getInstance(Localizer.getLocale());
        try {
            ((DecimalFormat) plainFormat).applyPattern(suffixes[1]);
        } catch (Exception ex) {
            DebugLog.unwrap(ex);
        }

        buffer = new StringBuilder();

    }

    /**
     * The locale is read when this first runs, not at class load, so later locale changes do not
     * reach formats that are already built.
     */
    private static void initFormats() {
        Locale locale = Localizer.getLocale();
        // Default format for numbers, can be used by invoking format().
        numberFormat = NumberFormat.getInstance(locale);
        // Up to six fraction digits, e.g. 1.23456789 becomes 1.234568.
        numberFormat.setMaximumFractionDigits(6);
        // Default format for percentage, can be used by invoking formatPercent().
        percentFormat = NumberFormat.getPercentInstance(locale);
        // The percent instance multiplies by 100 and rounds to a whole number, e.g. 0.256 becomes
        // 26%.
        percentFormat.setMaximumFractionDigits(0);
    }

    // Formats a number, compactly if requested.
    public static String format(double value, boolean useExponent) {
        // Zero yields an empty text in both modes, and no format is built.
        if (value == 0D) {
            return "";
        }
        if (useExponent) {
            return formatCompact(value);
        }
        if (numberFormat == null) {
            initFormats();
        }
        return numberFormat.format(value);
    }

    public static String formatCompact(double value) {
        if (value == 0D) {
            return "";
        }
        // Each scale is entered a little below its power of ten, so 960 is divided by 1000 and
        // shows as 0.96; 920000000 likewise becomes 0.92 of a billion.
        if (value > 1.0E15) {
            // very large values are shown with a power of ten
            int base10 = 3 * (int) (Math.log10(value) / 3.0);
            return String.format(
                    suffixes[2],
                    formatWithSuffix(value / Math.pow(10D, (double) base10), ""), base10);
        }
        if (value > 950000000000.0) {
            return formatWithSuffix(value / 1.0E12, "");
        }
        if (value > 900000000.0) {
            return formatWithSuffix(value / 1.0E9, "");
        }
        if (value > 950000.0) {
            return formatWithSuffix(value / 1.0E6, "");
        }
        if (value > 950.0) {
            return formatWithSuffix(value / 1.0E3, "");
        }
        // Values up to 950 pass unscaled; negative values fail every test above and land here too.
        return formatWithSuffix(value, "");
    }

    private static String formatWithSuffix(double value, String localSuffix) {
        if (value == 0D) {
            return "";
        }
        if (largeFormat == null) {
            largeFormat = new DecimalFormat(suffixes[4]);
            mediumFormat = new DecimalFormat(suffixes[7]);
            smallFormat = new DecimalFormat(suffixes[10]);
            tinyFormat = new DecimalFormat(suffixes[8]);
            microFormat = new DecimalFormat(suffixes[9]);
        }
        // With an empty suffix, values above 20 use large, 10 to 20 use medium, 2 to 10 use
        // medium, 1 to 2 use small, 0.2 to 1 small, 0.02 to 0.2 tiny and 0.001 to 0.02 micro, e.g.
        // 15 goes to medium and 0.05 to tiny.
        if (value > 20D) {
            return largeFormat.format(value) + localSuffix;
        }
        // With a non-empty suffix, the 10 to 20 range uses the large pattern, and the 1 to 2 range
        // uses the medium pattern instead of small.
        if (value > 10D && localSuffix.length() == 0) {
            return mediumFormat.format(value) + localSuffix;
        }
        if (value > 10D) {
            return largeFormat.format(value) + localSuffix;
        }
        if (value > 2D) {
            return mediumFormat.format(value) + localSuffix;
        }
        if (value > 1D && localSuffix.length() == 0) {
            return smallFormat.format(value) + localSuffix;
        }
        if (value > 1D) {
            return mediumFormat.format(value) + localSuffix;
        }
        if (value > 0.2D) {
            return smallFormat.format(value) + localSuffix;
        }
        if (value > 0.02D) {
            return tinyFormat.format(value) + localSuffix;
        }
        if (value > 0.001D) {
            return microFormat.format(value) + localSuffix;
        }
        // Values of 0.001 or less, including negatives, get the fixed fallback text without the
        // suffix.
        return suffixes[0];
    }

    /**
     * Formats a fraction as a percentage.
     */
    public static String formatPercent(double percent) {
        // Zero yields the fixed text in suffixes[6] rather than a formatted percentage.
        if(percent == 0D) {
            return suffixes[6];
        }
        if (percentFormat == null) {
            initFormats();
        }
        return percentFormat.format(percent);
    }

    public static int parseInt(String text) throws ParseException {
        int mode = DialogReporter.getMode();

        // Empty text yields 0 before any format is built.
        if (text.equals("")) {
            return 0;
        }
        if (numberFormat == null) {
            initFormats();
        }
        // The multiplier stays 1 unless the text ends in K or M, e.g. "5K" parses as 5 times 1000.
        int factor = 1;
        int last = text.length() - 1;
        if (text.charAt(last) == 'K') {
            factor = 1000;
            // Get rid of the suffix
            text = text.substring(0, last);
        }
        // M is tested when no K was stripped, or whenever the mode is 0.
        if ((factor == 1 || mode == 0) && text.charAt(last) == 'M') {
            factor = 1000000;
            text = text.substring(0, last);
        }
        // Trimming happens only after the suffix test, so "5K " keeps its K and parses as 5. The
        // parsed value is truncated before scaling, so "1.5K" gives 1000.
        return numberFormat.parse(text.trim()).intValue() * factor;
    }

    public static double parseDouble(String text) throws ParseException {
        int mode = DialogReporter.getMode();

        if (text.equals("")) {
            return 0D;
        }
        if (numberFormat == null) {
            initFormats();
        }
        int factor = 1;
        int last = text.length() - 1;
        if (text.charAt(last) == 'K') {
            factor = 1000;
            text = text.substring(0, last);
        }
        if ((factor == 1 || mode == 0) && text.charAt(last) == 'M') {
            factor = 1000000;
            text = text.substring(0, last);
        }
        // Unlike parseInt, the fraction survives scaling: "1.5K" gives 1500.0 in locales that use
        // a dot as decimal separator.
        return numberFormat.parse(text.trim()).doubleValue() * factor;
    }

    public static float parseFloat(String text) throws ParseException {
        int modeCode = DialogReporter.getModeCode();
        if (text.equals("")) {
            return 0F;
        }
        if (numberFormat == null) {
            initFormats();
        }
        int factor = 1;
        int last = text.length() - 1;
        if (text.charAt(last) == 'K') {
            factor = 1000;
            text = text.substring(0, last);
        }
        // Here the M test uses the mode code and passes when it is non-zero, while the other parse
        // methods test for mode 0.
        if ((factor == 1 || modeCode != 0) && text.charAt(last) == 'M') {
            factor = 1000000;
            text = text.substring(0, last);
        }
        return numberFormat.parse(text.trim()).floatValue() * factor;
    }

    /**
     * @param percentage a percentage text.
     * @return The percentage as a fraction.
     * @throws ParseException In case the text cannot be parsed properly.
     */
    public static double parsePercent(String percentage) throws ParseException {
        double result;
        if (percentage.equals("")) {
            return 0D;
        }
        // Both empty text and the fixed text in suffixes[5] map to zero before any format is
        // built.
        if (percentage.equals(suffixes[5])) {
            return 0D;
        }
        if (numberFormat == null) {
            initFormats();
        }
        String trimmed = percentage.trim();
        // The last character of the trimmed text is dropped before parsing, e.g. "25%" becomes
        // "25".
        if (trimmed.endsWith("")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        // Dividing by 100 turns "25" into 0.25; a negative result is rejected with an
        // IllegalArgumentException rather than a ParseException.
        result = numberFormat.parse(trimmed).doubleValue() / 100.0;
        if (result < 0D) {
            throw new IllegalArgumentException(percentage + suffixes[3]);
        }
        return result;
    }
}
