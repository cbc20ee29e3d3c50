package app.tree;

public final class HexUtil {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtil() {
    }

    /** The bytes as two lower-case hex digits each. */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The shift sign-extends negative bytes, so the mask is needed: the byte 0xAB gives
            // the digits a and b.
            sb.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
        }
        return sb.toString();
    }

    /** The text whose UTF-8 bytes the hex digits give, two digits a byte. */
    public static String decode(String hex) {
        // An odd trailing digit is ignored: "414" decodes as "A".
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = digitValue(hex.charAt(2 * i));
            int low = digitValue(hex.charAt(2 * i + 1));
            if (high < 0 || low < 0) {
                throw new NumberFormatException(hex);
            }
            bytes[i] = (byte) (high << 4 | low);
        }
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The value of one hex digit, -1 for a character that is none. */
    public static int digitValue(char c) {
        // Character.digit accepts upper-case letters too, so "4A" and "4a" decode alike.
        return Character.digit(c, 16);
    }
}
