package app.tree;

/** Builds a project's compilers when they are first asked for, and drops them when the project changes. */
class CompilerFactory {
    private final Workspace context;
    private Compiler compiler;
    private MultiScoreSource extendedCompiler;

    CompilerFactory(Workspace context) {
        this.context = context;
    }

    Compiler getCompiler() {
        if (compiler == null) {
            compiler = new Compiler(context);
        }
        return compiler;
    }

    MultiScoreSource getExtendedCompiler() {
        if (extendedCompiler == null) {
            extendedCompiler = new MultiScoreSource(context);
        }
        return extendedCompiler;
    }

    void clear() {
        compiler = null;
        extendedCompiler = null;
    }
}
