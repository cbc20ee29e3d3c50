package app.tree;

/** Builds a project's compilers when they are first asked for, and drops them when the project changes. */
class CompilerFactory {
    private final Workspace context;
    private MultiScoreSource extendedCompiler;

    CompilerFactory(Workspace context) {
        this.context = context;
    }

    CandidateSolver getCompiler() {
        // The plain compiler is the extended one; both getters hand out the same instance.
        return getExtendedCompiler();
    }

    MultiScoreSource getExtendedCompiler() {
        // Built on first use from the project. After clear, the next call builds a new one.
        if (extendedCompiler == null) {
            extendedCompiler = new MultiScoreSource(context);
        }
        return extendedCompiler;
    }

    void clear() {
        extendedCompiler = null;
    }
}
