package app.tree;

/** How long records of a resource are kept. */
public enum Retention {
    /**
     * Ordered from shortest to longest, and compareTo follows that order.
     */
    NONE, DAY, WEEK, MONTH, YEAR
}
