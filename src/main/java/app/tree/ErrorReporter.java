/*
 * Each finder looks a name up in its own registry or in the workspace and hands the result to
 * reported, which logs a miss and returns the result unchanged. All finders except findAxis skip
 * the lookup for a null name, so null simply gives null.
 */
package app.tree;

/**
 * Finds what a project file or rule names, by its name; a name that names nothing is reported as
 * a missing value and gives null.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    /**
     * Logs only when nothing was found and the name is non-empty; a null or empty name gives null
     * silently.
     */
    private static <T> T reported(T found, String name) {
        if (found == null && name != null && !name.isEmpty()) {
            LogConsole.logMissingValue(name);
        }
        return found;
    }

    public static CatalogKey findAxis(String name) {
        return reported(NameRegistry.find(name), name);
    }

    public static TreeNode5 findTag(String name) {
        return reported(name == null ? null : ResourceHub.getMainService().find(name), name);
    }

    public static Tag findTag(Workspace workspace, String key) {
        return reported(key == null ? null : workspace.getReader().findByKey(key), key);
    }

    public static ThreatEntry findEntry(String key) {
        return reported(key == null ? null : ThreatCatalog.find(key), key);
    }

    public static ModuleNode findItem(Workspace workspace, String name) {
        return reported(name == null ? null : workspace.getPages().findItem(name), name);
    }

    public static TypeInfo parseFactor(String name) {
        return reported(name == null ? null : ItemRegistry2.find(name), name);
    }

    public static Record findRecord(Workspace workspace, String key) {
        return reported(key == null ? null : workspace.getBuffers().findItem(key), key);
    }

    /**
     * Compares each constant's name ignoring case; a null name matches none and falls through to
     * reported, which then logs nothing.
     */
    public static Category resolveCategory(String name) {
        for (Category category : Category.values()) {
            if (category.name().equalsIgnoreCase(name)) {
                return category;
            }
        }
        return reported(null, name);
    }
}
