package app.tree;

/** What ValueSummary summarises the values of: a source of values of a project, whose settings the summary uses. */
interface SummarySource {
    Workspace getWorkspace();

    /**
     * A summary takes its settings from the workspace of its source, so two sources in one
     * workspace share them.
     */
    static Workspace accumulatorSettings(SummarySource source) {
        return source.getWorkspace();
    }
}
