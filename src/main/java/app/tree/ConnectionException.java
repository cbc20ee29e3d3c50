package app.tree;

/** A document or database connection that was not opened: the user cancelled, or it was refused. */
public class ConnectionException extends Exception {
    /**
     * There is no message or cause, so a refusal and a cancel look alike.
     */
    public ConnectionException() {
        super();
    }
}
