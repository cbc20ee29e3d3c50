package app.tree;

/** When a stored answer or session expires. */
public enum Expiry {
    /**
     * Reordering the constants changes their ordinal() and compareTo results.
     */
    NEVER, SESSION, DAY, WEEK, MONTH
}
