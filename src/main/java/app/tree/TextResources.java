package app.tree;

/** The program's translated texts, looked up by key. */
public final class TextResources {

    private TextResources() {
    }

    /** Whether a translation is known for the key. */
    public static boolean hasText(String key) {
        // A key counts as translated only when its translation differs from it; a key that
        // translates to itself reads as unknown.
        return key != null && !key.isEmpty() && !key.equals(TextUtil.translate(key));
    }

    /** The translation of the key, the key itself when none is known. */
    public static String lookup(String key) {
        return TextUtil.translate(key);
    }
}
