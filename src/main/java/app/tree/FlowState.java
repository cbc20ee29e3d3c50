package app.tree;

/**
 * The state of the program's flow that the valuations and the value renderer read at their start: a snapshot that
 * the program never takes, so that it is always null and their branches take the plain way.
 */
final class FlowState {
    private static int[] snapshot;

    private FlowState() {
    }

    static int[] snapshot() {
        // Nothing in this class assigns snapshot, so this returns null.
        return snapshot;
    }
}
