/*
 * Passes BaseKey one fixed name, built once in the static initializer, so every instance gets the
 * same name.
 */
package app.tree;

public class DefaultLookup extends BaseKey {
    public DefaultLookup() {
        super(defaultName);
    }

    private static final String defaultName;

    // Decodes the stored default name.
    static {
        char[] chars = "".toCharArray();
        int[] mask = {69, 99, 61, 38, 83, 124, 74};
        int pos = 0;
        if (chars.length > 0) do {
            // Each char is XORed with 113 ^ mask[pos % 7].
            chars[pos] = (char) (chars[pos] ^ (113 ^ mask[pos % 7]));
            pos++;
        } while (pos < chars.length);
        defaultName = new String(chars).intern();
    }
}
