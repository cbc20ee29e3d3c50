package app.tree;

/**
 * The state of a plan step that a branch leads to: the state of the step before it, the key of the branch and the
 * step's stage. The first step of a plan has neither a step before it nor a key.
 */
final class KeyedStepState {
    private final KeyedStepState previous;
    private final Object key;
    private final Object stage;

    /**
     * The first step of a plan: both previous and key are null.
     */
    KeyedStepState(Object stage) {
        this(null, null, stage);
    }

    /**
     * Each state reaches back to the first step through previous.
     */
    KeyedStepState(KeyedStepState previous, Object key, Object stage) {
        this.previous = previous;
        this.key = key;
        this.stage = stage;
    }
}
