package app.tree;

/** The merge choices for loading a model into a workspace. */
public class LoadGuard extends MergeSettings {
    final Workspace workspace;
    final Catalog model;

    public LoadGuard(Workspace workspace, Catalog model) {
        // Both are kept as given; the guard itself changes neither.
        this.workspace = workspace;
        this.model = model;
    }
}
