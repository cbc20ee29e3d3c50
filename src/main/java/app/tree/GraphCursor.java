package app.tree;

/** A position in the graph of links between the modules of a project; it starts before the first module. */
public class GraphCursor {
    private final Workspace project;

    /**
     * Takes the project whose module graph the cursor moves over.
     */
    public GraphCursor(Workspace project) {
        this.project = project;
    }
}
