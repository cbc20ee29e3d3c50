/*
 * Supplies a fixed key text to BaseKey: a static initializer transforms a character array once,
 * XORing each character with a mask picked by its position modulo seven, then interns the result,
 * and every instance passes that same string to the superclass constructor.
 */
package app.tree;

public class DefaultNameKey extends BaseKey {
    static {
        // Decodes the key text in place
        char[] chars = "".toCharArray();
        int k = 0;
        // The guard is needed because a do-while would touch index 0 even when the array has no
        // characters.
        if (chars.length > 0) do {
            int mask;
            switch (k % 7) {
                case 0:
                    mask = 87;
                    break;
                case 1:
                    mask = 37;
                    break;
                case 2:
                    mask = 124;
                    break;
                case 3:
                    mask = 66;
                    break;
                case 4:
                    mask = 77;
                    break;
                case 5:
                    mask = 92;
                    break;
                default:
                    mask = 105;
                    break;
            }
            chars[k] = (char) (chars[k] ^ (91 ^ mask));
            k++;
        } while (k < chars.length);
        key = new String(chars).intern();
    }

    public DefaultNameKey() {
        super(key);
    }

    private static final String key;
}
