package app.tree;

/**
 * What a project table shows: with IMPACT the impact values of its rows, else their stored values.
 */
enum AnalysisMode {
    /**
     * IMPACT is the only mode. Without it, the stored values are shown.
     */
    IMPACT;

    /* Opaque guard that the loops of the action tree and the tree renderers test; it is set only on paths that are
       never taken. */
    private static String key;

    static String currentKey() {
        return key;
    }

    static String getLabel() {
        return key;
    }

    static String prepare() {
        return key;
    }

    /**
     * The only setter; all three getters return this value.
     */
    static void prepare(String value) {
        key = value;
    }
}
