package app.tree;

import java.util.HashMap;
import java.util.Map;

/** The comments that a rule has worked out for the nodes of its tree, kept until the rule changes. */
public class ResultCache {
    /**
     * Nodes are matched by equals and hashCode. A null comment that was put reads the same as none
     * kept.
     */
    private final Map<Object, Comment> results = new HashMap<>();

    /** The comment kept for the node, or null when none is kept. */
    public Comment get(Object node) {
        return results.get(node);
    }

    public void put(Object node, Comment comment) {
        results.put(node, comment);
    }

    /**
     * Call this when the rule changes, or get answers with comments from the old rule.
     */
    public void clear() {
        results.clear();
    }
}
