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
}
