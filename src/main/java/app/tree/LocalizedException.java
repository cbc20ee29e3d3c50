/*
 * An exception that carries a message key and one argument along with its default message. getText
 * looks up text for one fixed key, and getDetail formats this instance's key with its argument
 * through TextUtil.
 */
package app.tree;

public class LocalizedException extends Exception {
    private final String messageKey;
    private final String argument;

    /**
     * defaultMessage becomes getMessage(), and the key and argument are kept only for getDetail.
     */
    public LocalizedException(String key, String argument, String defaultMessage) {
        super(defaultMessage);
        this.messageKey = key;
        this.argument = argument;
    }

    public String getText() {
        // Uses the same static key for every instance, whatever messageKey holds.
        return TextUtil.lookup(lookupKey);
    }

    /* The text of the key, filled in with the argument. */
    public String getDetail() {
        return TextUtil.format(messageKey, argument);
    }

    private static final String lookupKey;

    // Decodes the stored lookup key.
    static {
        char[] chars = "".toCharArray();
        int[] mask = {57, 112, 127, 66, 12, 113, 110};
        int pos = 0;
        if (chars.length > 0) do {
            chars[pos] = (char) (chars[pos] ^ (17 ^ mask[pos % 7]));
            pos++;
        } while (pos < chars.length);
        lookupKey = new String(chars).intern();
    }
}
