package app.tree;

/** Defaults that the connection dialog takes from the system. */
final class SystemDefaults {
    private SystemDefaults() {
    }

    /** The schema of a new connection: the user's own, named after the user. */
    static String schemaName() {
        // Empty, never null, where the system reports no user name.
        return System.getProperty("user.name", "");
    }
}
