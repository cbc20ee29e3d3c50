package app.tree;

/** A state that a selection asks for; a set holding both, or neither, asks for either. */
public enum Tristate {
    /**
     * There is no third constant: "either" is a set holding both values, or neither.
     */
    YES, NO
}
