package app.tree;

/**
 * Is told how a window or dialog that it opened was closed (0 accepted, 1 cancelled, or a JOptionPane answer).
 */
public interface Callback {
    /**
     * Called when the window or dialog closes, with its result code.
     */
    void onResult(int result);
}
