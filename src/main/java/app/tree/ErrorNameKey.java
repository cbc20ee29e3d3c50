/*
 * Gives every instance the same key text for BaseKey, produced once in the static initializer by
 * XORing each character with a per-position mask that repeats every seven characters, then
 * interning the result.
 */
package app.tree;

public class ErrorNameKey extends BaseKey {
    static {
        // Decodes the key text in place
        char[] chars = "".toCharArray();
        int k = 0;
        if (chars.length > 0) do {
            int mask;
            switch (k % 7) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 63;
                    break;
                case 3:
                    mask = 30;
                    break;
                case 4:
                    mask = 50;
                    break;
                case 5:
                    mask = 22;
                    break;
                default:
                    mask = 77;
                    break;
            }
            // Each mask is first combined with the fixed value 33, and position k=8 reuses case
            // 1's mask, just as k=1 does.
            chars[k] = (char) (chars[k] ^ (33 ^ mask));
            k++;
        } while (k < chars.length);
        key = new String(chars).intern();
    }

    public ErrorNameKey() {
        super(key);
    }

    private static final String key;
}
