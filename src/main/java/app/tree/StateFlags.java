package app.tree;

/** The opaque state that a branch of CheckTreeCellRenderer sets; the guard before it keeps the branch untaken. */
final class StateFlags {
    private static String[] state;

    private StateFlags() {
    }

    static void set(String[] value) {
        // The given array itself is kept, not a copy.
        state = value;
    }
}
