package app.tree;

/**
 * The fixed mode codes that the branches of some classes test, as Flags holds the fixed switches: primary() is 0 and
 * secondary() is not.
 */
final class ModeFlags {

    private ModeFlags() {
    }

    static int primary() {
        // Callers tell the two modes apart by testing zero against nonzero.
        return 0;
    }

    static int secondary() {
        return 1;
    }
}
