package app.tree;

/** The guards of the exporters' loops; unset, each loop runs over all its rows. */
final class ControlFlags {
    private static boolean suspended;

    private ControlFlags() {
    }

    static boolean isSuspended() {
        return suspended;
    }

    static boolean isActive() {
        return !suspended;
    }

    /** The guard that keeps a loop going: non-zero unless suspended. */
    static int primary() {
        // Always the opposite of secondary: 1 and 0 normally, 0 and 1 when suspended.
        return suspended ? 0 : 1;
    }

    /** The guard that cuts a loop short: zero unless suspended. */
    static int secondary() {
        return suspended ? 1 : 0;
    }
}
