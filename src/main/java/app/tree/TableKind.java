package app.tree;

/** How the rows of a project database table belong to workspaces. */
enum TableKind {
    /** The table holds the rows of one workspace. */
    DATA,
    /** The table holds the rows of several workspaces, each row named by its workspace's table name. */
    SHARED
}
