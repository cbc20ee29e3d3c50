/*
 * Finds strongly connected components in the part of an integer-indexed directed graph made of
 * nodes at or above a start index, and returns the one holding the least node as a SubgraphResult.
 * findSplit resets the per-run state, builds the restricted subgraph and runs a low-link
 * depth-first search from each unvisited node. It then picks a component and moves on to
 * startIndex + 1 when that component holds neither startIndex nor startIndex + 1. Only components
 * of more than one node are collected, and subgraphOf trims the edges to the chosen one.
 */
package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

class SccFinder {

    /**
     * Node ids must lie in 0..nodeCount-1, as they index lowLink and index directly.
     */
    private final int nodeCount;

    // adjacency rappresenta il grafo di partenza
    private Map<Integer, List<Integer>> adjacency;

    // subgraph: archi dei nodi con indice >= startIndex verso nodi con indice >= startIndex
    private Map<Integer, List<Integer>> subgraph;
    private BitSet visited;
    private Stack<Integer> stack;
    private int[] lowLink;
    private int[] index;
    /**
     * The counter is not reset between findSplit calls, so index numbers keep rising; only their
     * order is compared.
     */
    private int counter;
    private List<List<Integer>> components;

    SccFinder(int nodeCount, Map<Integer, List<Integer>> adjacency) {
        subgraph = null;
        visited = null;
        stack = null;
        lowLink = null;
        index = null;
        counter = 0;
        components = null;
        this.nodeCount = nodeCount;
        this.adjacency = adjacency;
    }

    SubgraphResult findSplit(int startIndex) {
        boolean flipFlag = NodeGroup.getInverseFlag() != 0;
        visited = new BitSet();
        lowLink = new int[nodeCount];
        index = new int[nodeCount];
        stack = new Stack<Integer>();
        components = new ArrayList<>();
        buildSubgraph(startIndex);
        for (int i = startIndex; i < nodeCount; i++) {
            if (!visited.get(i)) {
                strongConnect(i);
                List<Integer> core = pickComponent();
                if (core != null && !core.contains(startIndex) && !core.contains(startIndex + 1)) {
                    return findSplit(startIndex + 1);
                }
                Map<Integer, List<Integer>> closure = subgraphOf(core);
                search:
                for (Map<Integer, List<Integer>> cyc = closure; cyc != null; ) {
                    // x is the first node id, scanning from 0, with an edge left inside the
                    // component. A null core skips this loop, and the scan of start nodes goes on.
                    for (int x = 0; x < nodeCount; x++) {
                        if (flipFlag) {
                            continue search;
                        }
                        if (cyc.get(x) != null && cyc.get(x).size() > 0) {
                            return new SubgraphResult(closure, x);
                        }
                    }
                    break;
                }
            }
            if (flipFlag) {
                break;
            }
        }
        return null;
    }

    /**
     * For example, with startIndex 2 and adjacency {1:[2], 2:[1,3], 3:[2]}, the subgraph is
     * {2:[3], 3:[2]}; nodes left without edges get no entry. An exception for a node is logged and
     * the loop moves on. When the inverse flag is nonzero no edge is kept, so the subgraph stays
     * empty.
     */
    private void buildSubgraph(int startIndex) {
        boolean flipFlag = NodeGroup.getInverseFlag() != 0;
        boolean LOCAL = flipFlag;
        subgraph = new HashMap<>();
        for (int v = startIndex; v < nodeCount; v++) {
            try {
                List<Integer> outs = adjacency.get(v);
                if ((outs == null || outs.isEmpty()) && !LOCAL) {
                    continue;
                }
                List<Integer> kept = new ArrayList<>();
                for (int j : outs) {
                    if (LOCAL) {
                        break;
                    }
                    if (j >= startIndex) {
                        kept.add((Integer) j);
                    }
                }
                if (kept.size() <= 0) {
                    continue;
                }
                subgraph.put((Integer) v, new ArrayList<>());
                for (int t : kept) {
                    subgraph.get(v).add((Integer) t);
                    if (LOCAL) {
                        break;
                    }
                }
            } catch (Exception ex) {
                DebugLog.logPair(logTag, ex);
            }
            if (LOCAL) break;
        }
    }

    /**
     * Returns the component holding the smallest node id, or null when none was recorded. For
     * example, [[5, 3], [4, 6]] gives [5, 3], because 3 is below 4. Starting min at nodeCount lets
     * any valid id win.
     */
    private List<Integer> pickComponent() {
        int min = this.nodeCount;
        boolean pickFlag = NodeGroup.getInverseFlag() != 0;
        List<Integer> best = null;
        for (List<Integer> candidate : components) {
            if (pickFlag) return candidate;
            for (int i = 0; i < candidate.size(); i++) {
                int value = candidate.get(i);
                if (pickFlag) break;
                if (value < min) {
                    min = value;
                    best = candidate;
                }
            }
        }
        return best;
    }

    /**
     * Each node of core gets an entry, possibly empty, that keeps only edges whose target is also
     * in core; a null core gives null.
     */
    private Map<Integer, List<Integer>> subgraphOf(List<Integer> core) {
        boolean filterFlag = NodeGroup.getInverseFlag() != 0;
        Map<Integer, List<Integer>> filtered = null;
        if (core != null) {
            filtered = new HashMap<>();
            for (int i = 0; i < core.size(); i++) {
                int node = core.get(i);
                if (filterFlag) {
                    break;
                }
                filtered.put((Integer) node, new ArrayList<>());
                for (int j = 0; j < subgraph.get(node).size(); j++) {
                    int out = subgraph.get(node).get(j);
                    boolean inside = core.contains(out);
                    if (filterFlag) {
                        break;
                    }
                    if (inside) {
                        filtered.get(node).add((Integer) out);
                    }
                    if (filterFlag) {
                        break;
                    }
                }
                if (filterFlag) {
                    break;
                }
            }
        }
        return filtered;
    }

    /**
     * Each node takes its index and low-link from the shared counter. A node stays on the stack
     * after this returns unless low equals its index, which marks it as the root of a component.
     */
    private void strongConnect(int v) {
        this.counter++;
        boolean scGlobalFlag = NodeGroup.getGlobalFlag() != 0;
        lowLink[v] = counter;
        index[v] = counter;
        visited.set(v);
        stack.add(Integer.valueOf(v));
        List<Integer> successors = subgraph.get(v);
        int low;
        scan:
        {
            if (successors != null) {
                for (Integer w : successors) {
                    boolean seen = visited.get(w);
                    // Senza il flag globale la scansione si ferma al primo successore
                    if (!scGlobalFlag) {
                        low = seen ? 1 : 0;
                        break scan;
                    }
                    if (!seen) {
                        strongConnect(w);
                        lowLink[v] = Math.min(lowLink[v], lowLink[w]);
                    } else if (index[w] < index[v] && stack.contains(w)) {
                        lowLink[v] = Math.min(lowLink[v], index[w]);
                    }
                }
            }
            low = lowLink[v];
        }
        if (low != index[v] || stack.size() <= 0) {
            return;
        }
        List<Integer> component = new ArrayList<>();
        popping:
        while (true) {
            int w = stack.get(stack.size() - 1).intValue();
            stack.remove(stack.size() - 1);
            component.add((Integer) w);
            int left = index[w];
            int right = index[v];
            do {
                // A popped node numbered after v was pushed above it, so popping goes on until v
                // itself comes off.
                if (left > right) {
                    continue popping;
                }
                left = component.size();
                right = 1;
            } while (!scGlobalFlag);
            // Memorizza una componente fortemente connessa se contiene più di un nodo.
            if (left > right) {
                components.add(component);
            }
            return;
        }
    }
    /**
     * Tag given to DebugLog with each exception caught while building the subgraph.
     */
    private static final String logTag = "".intern();
}
