package app.tree;

/**
 * Looks at an object or array that JsonTreeParser has read at a path that its PathAdapter matches, and tells whether
 * the parser keeps it.
 */
interface TypeAdapter {
    /**
     * It returns true to keep the node and false to have the parser leave it out.
     */
    boolean adapt(JsonObject node);
}
