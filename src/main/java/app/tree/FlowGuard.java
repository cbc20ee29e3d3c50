package app.tree;

/** The guards of the entry dialogs' steps: the dialogs are active and no step is halted. */
final class FlowGuard {
    private FlowGuard() {
    }

    static int active() {
        // Constant answers: callers always get 1 for active and 0 for halted.
        return 1;
    }

    static int halted() {
        return 0;
    }
}
