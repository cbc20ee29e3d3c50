package app.tree;

/** An archive, catalogue or settings file that can't be read or holds what it must not. */
public class ArchiveException extends BaseKey {
    public ArchiveException() {
        // Without a message, the message stays null.
        super(null);
    }

    public ArchiveException(String message) {
        super(message);
    }
}
