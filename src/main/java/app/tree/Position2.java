package app.tree;

/** Where a rule stands relative to a node: on the node itself, below it, or nowhere in its subtree. */
public enum Position2 {
    /**
     * NONE means absent from the whole subtree, not only from the node.
     */
    HERE, BELOW, NONE
}
