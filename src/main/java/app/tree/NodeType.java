package app.tree;

/** The heading nodes of a PlanTreePanel: its root, and the groups of planes, sources and phases under it. */
enum NodeType {
    /**
     * Ordinals index NodeKindIndex.kindIndex. A new constant gets the case value 0 there.
     */
    ROOT, PLANES, SOURCES, PHASES
}
