package app.tree;

/** Takes the settings of a workspace from a JSON object: each of its text values becomes the option of its name. */
final class WorkspaceImporter {

    private WorkspaceImporter() {
    }

    static void apply(Workspace workspace, JsonObject json) {
        if (json == null || !json.isMap()) {
            return;
        }
        // Only text values become options; numbers, booleans and nested values are skipped.
        for (String key : json.keys()) {
            if (json.get(key) instanceof String) {
                workspace.getOptions().addEntry(key, json.getString(key), "");
            }
        }
    }
}
