package app.tree;

/** The state of a plan step: the state of the step before it (none for the first step) and the step's stage. */
final class StepState {
    /**
     * Each state links back through the previous ones to the first step.
     */
    private final StepState previous;
    private final Object stage;

    StepState(Object stage) {
        // A first step, with no previous state.
        this(null, stage);
    }

    StepState(StepState previous, Object stage) {
        this.previous = previous;
        this.stage = stage;
    }
}
