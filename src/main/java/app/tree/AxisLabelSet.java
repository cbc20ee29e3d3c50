package app.tree;

import java.util.LinkedHashMap;
import java.util.Set;

/** The labels given to node groups along an axis, in the order they were set. */
public class AxisLabelSet extends LinkedHashMap<NodeGroup, String> {
    public Set<NodeGroup> groups() {
        return keySet();
    }

    public String label(NodeGroup group) {
        // Null for a group that has no label.
        return get(group);
    }
}
