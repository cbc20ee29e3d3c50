package app.tree;

/** The user cancelled a dialog, so that what it was to start is not done. */
public class CancelException extends Exception {
    public CancelException() {
        // Carries no message; the type alone says that the user cancelled.
        super();
    }
}
