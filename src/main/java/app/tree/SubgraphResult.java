/*
 * Holds what SccFinder.findSplit returns: a subgraph as adjacency lists and the vertex index that
 * findCycles starts from.
 */
package app.tree;

import java.util.List;
import java.util.Map;

class SubgraphResult  {

    SubgraphResult(Map<Integer, List<Integer>> graph, int index) {
        this.graph = graph;
        this.index = index;
    }

    Map<Integer, List<Integer>> getGraph() {
        return graph;
    }

    int getIndex() {
        return index;
    }

    private Map<Integer, List<Integer>> graph;
    private int index;
}
