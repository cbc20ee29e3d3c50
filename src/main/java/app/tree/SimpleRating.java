/*
 * A fixed rating that wraps one CellValue and answers every query from it: both grades return it,
 * the flag is false, maturity is 0 and the score is the grade's value. CreditRating's four
 * sentinel singletons are built from this class. It goes through the no-arg super constructor, so
 * the inherited grade fields stay null and only the overridden methods see the wrapped grade.
 * setValue and withMaturity leave it unchanged, and equality is by identity, with the hash still
 * following the grade. Log texts come from a small table decoded when the class loads.
 */
package app.tree;

import java.util.Arrays;

class SimpleRating extends CreditRating {

    private final CellValue rating;
    private static final String[] messages;

    static {
        // Decodes the message table; each segment's length precedes it in the data.
        String[] decoded = new String[3];
        Arrays.fill(decoded, "");
        int idx = 0;
        String dataString = "";
        int dataSize = dataString.length();
        // The first segment is 8 chars with no length char before it; i then steps onto each later
        // segment's length char.
        char xorChar = 8;
        int i = -1;
        while (dataSize > 0) {
            i++;
            char[] chars = dataString.substring(i, i + xorChar).toCharArray();
            int k = chars.length;

            for (int j = 0; j < k; ++j) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 26;
                        break;
                    case 3:
                        mask = 82;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 84;
                        break;
                }
                // Each char is XORed with 114 and a position-cycled mask of seven values.
                chars[j] ^= 114 ^ mask;
            }

            decoded[idx++] = new String(chars).intern();
            i += xorChar;
            if (i >= dataSize) {
                break;
            }

            xorChar = dataString.charAt(i);
        }
        messages = decoded;
    }

    SimpleRating(CellValue rating) {
        this.rating = rating;
    }

    @Override
    public String toString() {
        // UNK is logged with messages[2] each time it is printed.
        if (this.rating == CellValue.UNK) {
            DebugLog.logTagged((Object) messages[2], this.rating.toString());
        }

        return this.rating.toString();
    }

    @Override
    public String label() {
        return this.rating.toString();
    }

    @Override
    public CellValue primary() {
        return this.rating;
    }

    @Override
    public boolean isFlagged() {
        return false;
    }

    @Override
    public int getMaturity() {
        return 0;
    }

    @Override
    public CreditRating withMaturity(int maturity) {
        return this;
    }

    @Override
    public CellValue requirePrimary() {
        return this.rating;
    }

    @Override
    public CellValue secondary() {
        return this.rating;
    }

    @Override
    protected boolean isNotSupplied() {
        return this.rating == CellValue.NS;
    }

    @Override
    boolean isUnknown() {
        return this.rating == CellValue.UNK;
    }

    @Override
    protected boolean isAbsent() {
        // Only NA counts as absent here, whereas the base class also counts NS.
        return this.rating == CellValue.NA;
    }

    @Override
    boolean isAny() {
        return this.rating == CellValue.ANY;
    }

    @Override
    public boolean equals(Object other) {
        // Each instance equals only itself, which matches sentinels being shared singletons.
        return other == this;
    }

    @Override
    public int hashCode() {
        return this.rating.hashCode();
    }

    @Override
    public double getScore() {
        return this.rating.getValue();
    }

    /**
     * Nothing is stored: index and value are formatted with messages[0] and logged under
     * messages[1], so the score stays the grade's value.
     */
    @Override
    public void setValue(int index, double value) {
        String[] texts = messages;
        DebugLog.logPair(texts[1], (Object) String.format(texts[0], index, value));
    }
}
