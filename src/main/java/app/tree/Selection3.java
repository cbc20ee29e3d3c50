package app.tree;

/**
 * The part of a graph that a graph view shows, which BaseGraphPanel gives and takes. The graph views keep none yet:
 * GraphViewPanel gives null and takes none.
 */
class Selection3 {
}
