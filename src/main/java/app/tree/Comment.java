package app.tree;

/** What an evaluation has to say about a node: nothing, something on the node, something below it, a warning or an error. */
public enum Comment {
    /**
     * Declared from least to most; ordinal() and compareTo follow this order.
     */
    NONE, SOME, OVER_SOME, WARNING, ERROR
}
