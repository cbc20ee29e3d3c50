/*
 * Builds a display label from an integer value in one of two modes and derives a short name from
 * the resulting text. In serial mode the text is looked up by a prefixed key, and in format mode
 * the value is formatted directly. The prefix, format and error message are read from the static
 * string table. That table is filled before any constructor can run.
 */
package app.tree;

import java.util.Arrays;

public class Label {

    private final String text;
    private final String shortName;
    private final DayCount kind;

    /**
     * The style must be MODE_SERIAL or MODE_FORMAT. Any other value throws
     * IllegalArgumentException with the style appended to the message.
     */
    Label(int style, int value, DayCount kind) {
        this.kind = kind;
        switch (style) {
            case MODE_SERIAL:
                this.text = TextUtil.lookup(PREFIX + value);
                break;
            case MODE_FORMAT:
                // The value is passed twice so the format can place it in two slots.
                this.text = String.format(VALUE_FORMAT, value, value);
                break;
            default:
                throw new IllegalArgumentException(UNKNOWN_MODE + style);
        }
        // Computed last because it depends on the final text.
        this.shortName = extractPrefix(text);
    }

    /**
     * Returns the trimmed text before the first hyphen, so "ab - cd" gives "ab". Without a hyphen
     * it returns the first character upper-cased, so "xyz" gives "X". With no hyphen, an empty
     * text makes substring throw StringIndexOutOfBoundsException.
     */
    private String extractPrefix(String s) {
        int i = s.indexOf('-');
        if (i < 0) {
            return s.substring(0, 1).toUpperCase();
        }

        return s.substring(0, i).trim();
    }

    public String getShortName() {
        return shortName;
    }

    @Override
    public String toString() {
        return text;
    }

    private static final String[] STRINGS;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[3];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 9;
        int pos = -1;
        // The packed string is cut into chunks. After the first chunk, each chunk's length is read
        // from the character right after the previous chunk. Each character is XORed with a fixed
        // key combined with a mask chosen by its position modulo 7, and each result is interned
        // and stored in order.
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 68;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 12;
                        break;
                    case 5:
                        mask = 88;
                        break;
                    default:
                        mask = 73;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (126 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        STRINGS = decoded;
    }

    /**
     * These read STRINGS, so they must stay after the static block; textual order is static
     * initialization order.
     */
    private static final String PREFIX = STRINGS[1];
    private static final String VALUE_FORMAT = STRINGS[2];
    private static final String UNKNOWN_MODE = STRINGS[0];
    private static final int MODE_SERIAL = 0;
    private static final int MODE_FORMAT = 1;

}
