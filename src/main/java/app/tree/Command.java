package app.tree;

/**
 * Eine Operation, die rückgängig gemacht und wiederholt werden kann.
 */
public interface Command {

    /**
     * Nimmt die Operation zurück.
     */
    void undo();

    /**
     * Wiederholt die zurückgenommene Operation.
     */
    void redo();

}
