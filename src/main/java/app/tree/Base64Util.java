/*
 * Converts between byte arrays and standard Base64 text through the JDK encoder and decoder, and
 * builds a private character table once at class load.
 */
package app.tree;

import java.util.Base64;

/** Thin {@link Base64} wrapper. */
public class Base64Util {

    /**
     * Built once at class load by running the key-58 unscramble over the literal and splitting the
     * result into a char array.
     */
    private static final char[] table = unscramble("", 58).toCharArray();

    /**
     * Each character is XORed with key XOR a mask picked by its index modulo 7, so index 7 reuses
     * the mask of index 0. The length check skips the loop for empty input.
     */
    private static String unscramble(final String text, final int key) {
        final char[] chars = text.toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 43;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 43;
                    break;
                case 3:
                    mask = 127;
                    break;
                case 4:
                    mask = 30;
                    break;
                case 5:
                    mask = 15;
                    break;
                default:
                    mask = 6;
                    break;
            }
            chars[i] ^= key ^ mask;
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /** Returns the Base64 text of the given bytes. */
    public static String encode(final byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Decodes Base64 text back to bytes; throws if the text is not valid Base64. */
    public static byte[] decode2(final String text) {
        return Base64.getDecoder().decode(text);
    }
}
