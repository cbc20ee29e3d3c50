package app.tree;

/**
 * Fixed texts that the program joins to names.
 */
final class Separators {
    /** What follows a type name that stands for itself: nothing. */
    static final String suffix = "";

    /**
     * Holds constants only; the private constructor keeps it from being made.
     */
    private Separators() {
    }
}
