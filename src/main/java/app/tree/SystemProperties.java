/*
 * Reads one lookup value once at class load, using a key unpacked from a packed text table, and
 * caches it with two flags. The flags record whether the value's lowercase form starts with either
 * of two other unpacked texts. The getters only return the cached results, so nothing that changes
 * after class initialization is seen.
 */
package app.tree;

import java.util.Arrays;

public class SystemProperties {

private static String propertyValue;
    private static boolean prefixMatchA;
    /**
     * Both flags stay false when the looked-up value is null.
     */
    private static boolean prefixMatchB;

    static {
        // Unpack the texts: each chunk after the first is preceded by its length.
        String[] texts = new String[3];
        Arrays.fill(texts, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk is seven characters long; each later chunk's length is the character
        // just before it.
        int chunkLength = 7;
        int offset = -1;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 53;
                        break;
                    case 2:
                        mask = 73;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 110;
                        break;
                    default:
                        mask = 13;
                        break;
                }
                // Each character is XORed with 31 ^ the mask for its position modulo 7.
                chars[index] = (char) (chars[index] ^ (31 ^ mask));
                index++;
            } while (index < chars.length);
            texts[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }

        propertyValue = TextUtil.lookupOrDefault(texts[0], "");

        if (propertyValue != null) {
            // Lowercasing uses the default locale; flag A tests texts[2] and flag B tests
            // texts[1].
            prefixMatchA = propertyValue.toLowerCase().startsWith(texts[2]);
            prefixMatchB = propertyValue.toLowerCase().startsWith(texts[1]);
        }
    }


    public static String getPropertyValue() {
        return propertyValue;
    }

    public static boolean isPrefixMatchA() {
        return prefixMatchA;
    }

    public static boolean isPrefixMatchB() {
        return prefixMatchB;
    }

}
