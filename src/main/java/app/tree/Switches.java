package app.tree;

/** The guards of the database loader's loops; unset, each loop takes its ordinary path. */
final class Switches {
    /**
     * Private and never assigned here, so loadMode and fillMode always return 0.
     */
    private static int mode;

    private Switches() {
    }

    static int loadMode() {
        return mode;
    }

    static int fillMode() {
        return mode;
    }
}
