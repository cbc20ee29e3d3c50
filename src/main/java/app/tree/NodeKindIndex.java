package app.tree;

/** The case of each NodeType in TreeMouseListener's switch: 1 the root, 2 planes, 3 sources, 4 phases. */
class NodeKindIndex {
    /**
     * Indexed by NodeType ordinal. Types not set below keep 0, which matches no case.
     */
    static final int[] kindIndex = new int[NodeType.values().length];

    static {
        kindIndex[NodeType.ROOT.ordinal()] = 1;
        kindIndex[NodeType.PLANES.ordinal()] = 2;
        kindIndex[NodeType.SOURCES.ordinal()] = 3;
        kindIndex[NodeType.PHASES.ordinal()] = 4;
    }
}
