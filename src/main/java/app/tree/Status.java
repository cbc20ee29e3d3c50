package app.tree;

/** The state of an entry on a module or of a column kind: on, off, set by hand, or not known. */
public enum Status {
    /**
     * The order fixes ordinal() and compareTo; a constant put in between shifts the ordinals of
     * those after it.
     */
    ON, OFF, MANUAL, UNKNOWN
}
