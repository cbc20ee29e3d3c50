/*
 * Models a credit rating as a pair of CellValue grades (primary and secondary) plus a flag, a
 * maturity number and a Fraction that both grades are fed into as the score source. The factories
 * of and ofPair map null, ANY, NA and UNK primaries to shared SimpleRating singletons and build a
 * full instance otherwise. Labels are built from the grades' texts and memoised in a static table
 * indexed by both grade ordinals. Static formatters turn a rating into export text by context kind
 * or scale position, returning an empty string when anything throws. Text templates and log
 * messages come from a table decoded in the static initializer, which is assigned before the
 * singletons are created.
 */
package app.tree;

import java.util.Arrays;

public class CreditRating {

    /**
     * Shared sentinel ratings; of and ofPair hand these out, so code may meet them where a full
     * rating is expected.
     */
    public static final CreditRating UNKNOWN;
    public static final CreditRating NOT_APPLICABLE;
    public static final CreditRating NOT_SUPPLIED;
    public static final CreditRating ANY;
    /**
     * Score source read by getScore; the pair constructor includes both grades into it.
     */
    private final Fraction stats;
    /**
     * Shared by all instances, created on the first label() call and keyed by primary ordinal,
     * then secondary ordinal.
     */
    private static String[][] labelCache = null;
    private CellValue primary = null;
    private CellValue secondary = null;
    private boolean flagged;
    /**
     * Selects the suffix toString shows: 0 to 3 pick their own label, any other value keeps the
     * default labels[7].
     */
    private int maturity;
    /**
     * Fourteen templates and messages, always read by fixed index.
     */
    private static final String[] labels;

    static {
        // Decodes the label table from two masked blocks; each segment's length precedes it in the data.
        String[] decoded = new String[14];
        Arrays.fill(decoded, "");
        // idx is the next output slot, xorChar the length of the segment being read, i its start
        // minus one; key and part change when the second block begins.
        int idx = 0;
        String data = "";
        int size = data.length();
        char xorChar = 22;
        int key = 14;
        int part = -1;
        int i = -1;
        outer:
        while (size > 0) {
            i++;
            char[] chars = data.substring(i, i + xorChar).toCharArray();
            int k = chars.length;

            for (int j = 0; j < k; ++j) {
                int mask;
                // Positions j and j+7 share a mask, and each mask is further XORed with the
                // block's key.
                switch (j % 7) {
                    case 0:
                        mask = 93;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 54;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[j] ^= key ^ mask;
            }

            decoded[idx++] = new String(chars).intern();
            switch (part) {
                case 0:
                    i += xorChar;
                    if (i < size) {
                        xorChar = data.charAt(i);
                        continue;
                    }
                    break outer;
                default:
                    i += xorChar;
                    if (i < size) {
                        xorChar = data.charAt(i);
                        continue;
                    }
                    // Reset for the second block: i = -1 makes the next i++ start at index 0, and
                    // part 0 ends the loop at that block's end.
                    data = "";
                    size = "".length();
                    xorChar = 14;
                    i = -1;
                    key = 5;
                    part = 0;
                    break;
            }
        }
        labels = decoded;
        // Created after labels is assigned; SimpleRating uses the no-arg constructor, which does
        // not read labels.
        ANY = new SimpleRating(CellValue.ANY);
        NOT_APPLICABLE = new SimpleRating(CellValue.NA);
        UNKNOWN = new SimpleRating(CellValue.UNK);
        NOT_SUPPLIED = new SimpleRating(CellValue.NS);
    }

    /**
     * A blank primary yields the fixed text labels[4]; otherwise the rating's own label, which for
     * a singleton is its grade's name.
     */
    public static String describe(CreditRating rating) {
        if (rating == null) {
            return "";
        }
        CellValue primary = primaryOf(rating);
        if (primary == null) {
            return "";
        }
        return primary.isBlank() ? labels[4] : rating.label();
    }

    /**
     * Sentinel primaries drop flagged and maturity. NS is not mapped here, so an NS primary gets a
     * new full instance rather than NOT_SUPPLIED. Otherwise both grades are the primary.
     */
    public static CreditRating of(CellValue primary, boolean flagged, int maturity) {
        if (primary == null) {
            return ANY;
        }
        if (primary == CellValue.ANY) {
            return ANY;
        }
        if (primary == CellValue.NA) {
            return NOT_APPLICABLE;
        }
        if (primary == CellValue.UNK) {
            return UNKNOWN;
        }
        return new CreditRating(primary, primary, flagged, maturity);
    }

    /**
     * Sentinels are judged on the primary alone, so a secondary of ANY or NA still yields a full
     * instance.
     */
    public static CreditRating ofPair(CellValue primary, CellValue secondary, boolean flagged, int maturity) {
        if (primary == null) {
            return ANY;
        }
        if (primary == CellValue.ANY) {
            return ANY;
        }
        if (primary == CellValue.NA) {
            return NOT_APPLICABLE;
        }
        if (primary == CellValue.UNK) {
            return UNKNOWN;
        }
        return new CreditRating(primary, secondary, flagged, maturity);
    }

    /**
     * Leaves both grades null and stats empty; subclasses such as SimpleRating build through this.
     */
    public CreditRating() {
        this.stats = new Fraction();
    }

    /**
     * An NA primary is logged with labels[1] but still stored. With of(), the same grade is
     * included in stats twice.
     */
    protected CreditRating(CellValue primary, CellValue secondary, boolean flagged, int maturity) {
        super();
        if (primary == CellValue.NA) {
            DebugLog.info(labels[1] + primary);
        }

        this.primary = primary;
        this.secondary = secondary;
        this.flagged = flagged;
        this.maturity = maturity;
        this.stats = new Fraction();
        this.stats.include(primary);
        this.stats.include(secondary);
    }

    @Override
    public String toString() {
        String label = this.label();
        // Only whether this is null is tested below.
        int[] cache = RenameMapper.getCache();
        String extra = labels[7];
        int[] cacheCopy = cache;
        // Without the cache each case falls through to the next one's text.
        switch (this.maturity) {
            // Example: maturity 1 with a cache returns with labels[5]; with no cache it falls
            // through to case 3 and shows labels[8].
            case 0:
                extra = labels[9];
                if (cacheCopy != null) {
                    return String.format(labels[12], label, this.flagged, extra, Formatter.format(this.getScore()));
                }
            case 1:
                extra = labels[5];
                if (cacheCopy != null) {
                    return String.format(labels[12], label, this.flagged, extra, Formatter.format(this.getScore()));
                }
            case 2:
                extra = labels[3];
                if (cacheCopy != null) {
                    return String.format(labels[12], label, this.flagged, extra, Formatter.format(this.getScore()));
                }
            case 3:
                extra = labels[8];
                return String.format(labels[12], label, this.flagged, extra, Formatter.format(this.getScore()));
            default:
                return String.format(labels[12], label, this.flagged, extra, Formatter.format(this.getScore()));
        }
    }

    /**
     * Only ratings whose grades are both non-null use the cache, so equal grade pairs share one
     * string built once; a null grade rebuilds on every call. Maturity and flag are not part of
     * the key.
     */
    public String label() {
        if (labelCache == null) {
            int n = CellValue.values().length;
            labelCache = new String[n][n];
        }

        if (this.primary != null && this.secondary != null) {
            String cached;
            if ((cached = labelCache[this.primary.ordinal()][this.secondary.ordinal()]) == null) {
                cached = labelCache[this.primary.ordinal()][this.secondary.ordinal()] = buildLabel();
            }

            return cached;
        } else {
            return this.buildLabel();
        }
    }

    /**
     * Equal grades give one grade's text. Otherwise an empty top yields labels[6] followed by the
     * bottom text, else labels[11] formats top and bottom.
     */
    private String buildLabel() {
        if (this.primary == this.secondary) {
            return this.ratingText(this.primary);
        } else {
            String top = this.ratingText(this.primary);
            String bottom = this.ratingText(this.secondary);
            return top.length() == 0 ? labels[6] + bottom : String.format(labels[11], top, bottom);
        }
    }

    /**
     * A grade whose index is -1 contributes an empty string, which buildLabel tests for.
     */
    private String ratingText(CellValue rating) {
        if (rating == null) {
            return "";
        }
        return rating.getIndex() == -1 ? "" : rating.getText();
    }

    /**
     * A null rating counts as ANY. A null primary is logged with labels[10] and still returned, so
     * callers such as describe check for null.
     */
    public static CellValue primaryOf(CreditRating rating) {
        if (rating == null) {
            return CellValue.ANY;
        }
        CellValue value = rating.primary();
        if (value == null) {
            DebugLog.info(labels[10]);
        }

        return value;
    }

    CellValue primary() {
        return this.primary;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public int getMaturity() {
        return this.maturity;
    }

    /**
     * Changes this instance and returns it rather than a copy; SimpleRating ignores the value.
     */
    public CreditRating withMaturity(int maturity) {
        if (this.maturity == maturity) {
            return this;
        } else {
            this.maturity = maturity;
            return this;
        }
    }

    /**
     * NA is logged with labels[0] but returned all the same.
     */
    public CellValue requirePrimary() {
        if (this.primary == CellValue.NA) {
            DebugLog.logPair(labels[0], this.primary);
        }

        return this.primary;
    }

    public CellValue secondary() {
        return this.secondary;
    }

    /**
     * Returns false for null; true only when the primary is NS.
     */
    public static boolean isNullOrNotSupplied(CreditRating rating) {
        return rating != null && rating.isNotSupplied();
    }

    protected boolean isNotSupplied() {
        return this.primary == CellValue.NS;
    }

    public static boolean isNullOrUnknown(CreditRating rating) {
        return rating != null && rating.isUnknown();
    }

    boolean isUnknown() {
        return this.primary == CellValue.UNK;
    }

    public static boolean isNullOrNotApplicable(CreditRating rating) {
        return rating != null && rating.isAbsent();
    }

    /**
     * Both NA and NS count as absent here.
     */
    protected boolean isAbsent() {
        return this.primary == CellValue.NA || this.primary == CellValue.NS;
    }

    /** Whether a rating adds nothing when ratings are combined: none, any, not applicable or not supplied. */
    public static boolean isIgnorable(CreditRating rating) {
        return isNullOrAny(rating) || isNullOrNotApplicable(rating);
    }

    public static boolean isNullOrAny(CreditRating rating) {
        return rating == null || rating.isAny();
    }

    /**
     * True only when the primary is null or ANY and the secondary is null or ANY: (ANY, ANY) and
     * (null, null) qualify, (ANY, NA) does not.
     */
    boolean isAny() {
        if (this.primary != null && this.primary != CellValue.ANY) {
            return false;
        } else {
            return this.secondary == null || this.secondary == CellValue.ANY;
        }
    }

    /**
     * Requires the same runtime class and compares the grades by identity; flag, maturity and
     * score are ignored.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && this.getClass() == other.getClass()) {
            CreditRating that = (CreditRating) other;
            return this.primary == that.primary && this.secondary == that.secondary;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Built from the same two grades as equals, so equal ratings hash alike.
        return 31 * (this.primary != null ? this.primary.hashCode() : 0) + (this.secondary != null ? this.secondary.hashCode() : 0);
    }

    public double getScore() {
        return this.stats.getValue();
    }

    /**
     * Example: grade values 2 and 4 give 3. A null grade throws inside the try and yields 0.
     */
    public double averageRating() {
        try {
            return (this.primary.getValue() + this.secondary.getValue()) / 2.0F;
        } catch (Exception e) {
            return 0.0D;
        }
    }

    /**
     * Writes into stats, so getScore reflects it; SimpleRating only logs instead.
     */
    public void setValue(int index, double value) {
        this.stats.set(index, value);
    }

    /**
     * Any exception, such as a null rating, yields an empty string.
     */
    static String safeLabel(CreditRating rating) {
        try {
            return rating.label();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * getScore runs first, so a failure there yields an empty string even for sentinels. The order
     * matters: NS is tested before the wider absent test. Example: NOT_SUPPLIED is not any but is
     * NS, so labels[2].
     */
    static String formatValue(CreditRating rating) {
        try {
            double score = rating.getScore();
            if (rating.isAny()) {
                return "";
            } else if (rating.isNotSupplied()) {
                return labels[2];
            } else if (rating.isAbsent()) {
                return CellValue.NA.text();
            } else if (rating.isUnknown()) {
                return CellValue.UNK.text();
            } else {
                return Formatter.format(score);
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A null or any rating prints the formatted -1 rather than a score.
     */
    static String formatScore(CreditRating rating) {
        try {
            return isNullOrAny(rating) ? Formatter.format(-1.0D) : Formatter.format(rating.getScore());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Each of the three kinds maps to one position; any other kind is logged with labels[13] and
     * yields an empty string.
     */
    public static String formatByKind(ExportContext kind, CreditRating rating) {
        try {
            switch (kind) {
                case MATURITY:
                    return formatByScale(Position._M, rating);
                case MATURITY_A:
                    return formatByScale(Position._MA, rating);
                case PERCENT:
                    return formatByScale(Position.P, rating);
                default:
                    DebugLog.logPair(labels[13], kind);
                    return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * M positions give the label, P positions the raw score, MA and unlisted positions
     * formatValue. A null position throws inside the try and yields an empty string.
     */
    public static String formatByScale(Position position, CreditRating rating) {
        try {
            switch (position) {
                case M:
                case M_M:
                case _M:
                    return safeLabel(rating);
                case MA:
                case MA_MA:
                case _MA:
                    return formatValue(rating);
                case P:
                case P_:
                case P_P:
                    return Formatter.format(rating.getScore());
                default:
                    return formatValue(rating);
            }
        } catch (Exception e) {
            return "";
        }
    }
}
