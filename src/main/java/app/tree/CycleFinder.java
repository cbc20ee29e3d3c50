/*
 * Lists the elementary cycles of a directed graph whose vertices are integer indices mapped to
 * adjacency lists. findCycles asks SccFinder for a component, resets the blocking state of that
 * component's vertices, and calls findCircuit from the component's start index. It repeats with
 * the next index until findSplit returns null. findCircuit and unblock share the path stack, the
 * blocked set and blockMap, and findCycles rebuilds all of them on each call.
 */
package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

class CycleFinder   {

    CycleFinder(int size, Map<Integer, List<Integer>> graph) {
        cycles = null;
        blocked = null;
        blockMap = null;
        path = null;
        this.size = size;
        this.graph = graph;
    }

    List<List<Integer>> findCycles() {
        int globalFlag = NodeGroup.getGlobalFlag();
        // Fresh collections on each call, so a second findCycles on the same instance starts with
        // no old cycles or blocks.
        cycles = new ArrayList();
        blocked = new BitSet();
        blockMap = new HashMap();
        path = new Stack();
        SccFinder sccFinder = new SccFinder(size, graph);
        int s = 0;
        nextComponent:
        while (true) {
            SubgraphResult result = sccFinder.findSplit(s);
            if (result == null) {
                return cycles;
            }
            Map<Integer, List<Integer>> subgraph = result.getGraph();
            rescan:
            while (subgraph != null || globalFlag == 0) {
                Map<Integer, List<Integer>> current = result.getGraph();
                s = result.getIndex();
                // reset the blocking state of every vertex that has outgoing edges
                for (int j = 0; j < current.size(); j++) {
                    subgraph = current;
                    if (globalFlag == 0) {
                        continue rescan;
                    }
                    if (current.get(j) != null && current.get(j).size() > 0) {
                        blocked.clear(j);
                        blockMap.put(j, new ArrayList());
                    }
                }

                // Only cycles that return to s are recorded here, and s is then advanced past this
                // start vertex.
                findCircuit(s, s, current);
                ++s;

                if (globalFlag == 0) {
                    break rescan;
                }
                continue nextComponent;
            }
            return cycles;
        }
    }

    /**
     * Depth-first search from v that records the current path each time an edge leads back to s.
     * Example with edges 0->1, 1->0, 1->2 and 2->0, and s = 0: path [0] enters 1, whose edge to 0
     * records [0,1]; then 2 is entered and its edge to 0 records [0,1,2]. Returns whether any
     * cycle passed through v.
     */
    private boolean findCircuit(int v, int s, Map<Integer,List<Integer>> aGraph) {
        boolean hasCircuit = false;
        int globalMask = NodeGroup.getInverseFlag();
        path.add(Integer.valueOf(v));
        blocked.set(v);
        int cnt = 0;
        while (cnt < aGraph.get(v).size()) {
            int w = aGraph.get(v).get(cnt).intValue();
            if (globalMask != 0) {
                path.remove(new Integer(v));
                return false;
            }
            if (w == s) {
                ArrayList arrayList = new ArrayList(path);
                cycles.add(arrayList);
                hasCircuit = true;
            } else if (!blocked.get(w) && findCircuit(w, s, aGraph)) {
                hasCircuit = true;
            }
            ++cnt;
        }
        // A found cycle frees v, and through unblock it also frees every vertex waiting on v.
        if (hasCircuit) {
            unblock(v);
        } else {
            // no circuit through v: keep it blocked until one of its neighbours is unblocked
            for (cnt = 0; cnt < aGraph.get(v).size(); cnt++) {
                int w = aGraph.get(v).get(cnt);
                if (blockMap.get(w) == null)
                    blockMap.put(w, new ArrayList());
                // The contains check lists v only once under a neighbour, even when v has parallel
                // edges to it.
                if (!blockMap.get(w).contains(v))
                    blockMap.get(w).add(v);
            }
        }
        path.remove(new Integer(v));
        return hasCircuit;
    }

    /**
     * Clears node, then drains its dependents list with remove(0), recursively unblocking each
     * entry that is still blocked, so each entry is handled once.
     */
    private void unblock(int node) {
        int globalMaskCopy = NodeGroup.getInverseFlag();
        blocked.clear(node);
        List<Integer> dependents = blockMap.get(node);
        if (dependents == null) {
            return;
        }
        while (dependents.size() > 0) {
            Integer nextDependent = dependents.remove(0);
            if (blocked.get(nextDependent.intValue())) {
				int idx = nextDependent.intValue();
                unblock(idx);
            }
            if (globalMaskCopy != 0) {
                break;
            }
        }
    }

    private final int size;
    private List<List<Integer>> cycles;
    private Map<Integer, List<Integer>> graph;
    private BitSet blocked;
    /**
     * Maps a vertex to the vertices that must be unblocked when it is unblocked.
     */
    private Map<Integer, List<Integer>> blockMap;
    private Stack<Integer> path;
}
