package app.tree;

/** The methodology a threat entry follows. */
public enum Methodology {
    /**
     * A threat entry follows one of these two.
     */
    MAGERIT, X
}
