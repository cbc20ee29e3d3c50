/*
 * Keeps, for each source name, the target names added to it, in insertion order and each only
 * once.
 */
package app.tree;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Directed edges between named nodes. */
public class RelationSet {
    private final Map<String, Set<String>> edges = new HashMap<>();

    public void addEdge(String from, String to) {
        edges.computeIfAbsent(from, k -> new LinkedHashSet<>()).add(to);
    }
}
