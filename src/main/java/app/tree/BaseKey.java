package app.tree;

/**
 * Base of the checked errors that name what went wrong by a key: loading and opening archives,
 * documents and settings throw it or one of its kinds (DefaultLookup, DefaultNameKey, ErrorNameKey,
 * ArchiveException), and the dialogs show its message.
 */
public class BaseKey extends Exception {
    public BaseKey(String key) {
        // The key itself becomes the exception's message, unchanged.
        super(key);
    }
}
