package app.tree;

/** Builds a project's solver when it is first asked for, and drops it when the project changes. */
class SolverFactory {
    private final Workspace context;
    private MultiScoreSource solver;

    SolverFactory(Workspace context) {
        this.context = context;
    }

    /**
     * The solver and the score source are one object, so both getters give the same instance.
     */
    CandidateSolver getSolver() {
        return getScoreSource();
    }

    MultiScoreSource getScoreSource() {
        // The solver is built on first use; after clear() the next call builds a new one from the
        // workspace.
        if (solver == null) {
            solver = new MultiScoreSource(context);
        }
        return solver;
    }

    void clear() {
        solver = null;
    }
}
