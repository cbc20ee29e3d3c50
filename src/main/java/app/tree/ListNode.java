package app.tree;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** The links of help topics: the tree nodes, axes and threat entries that they refer to. */
public class ListNode {
    /**
     * Linked sets keep the order in which links were added and drop duplicates.
     */
    private final Set<TreeNode5> treeNodes = new LinkedHashSet<>();
    private final Set<CatalogKey> axes = new LinkedHashSet<>();
    private final Set<ThreatEntry> keys = new LinkedHashSet<>();

    public ListNode() {
    }

    public ListNode(Collection<TreeNode5> treeNodes) {
        this.treeNodes.addAll(treeNodes);
    }

    /** Takes in the links of another topic. */
    public void merge(ListNode other) {
        // A null topic merges nothing.
        if (other == null) {
            return;
        }
        treeNodes.addAll(other.treeNodes);
        axes.addAll(other.axes);
        keys.addAll(other.keys);
    }

    public Collection<TreeNode5> getTreeNodes() {
        // The live set is returned, so changes made through it change this node.
        return treeNodes;
    }

    public Collection<CatalogKey> getAxes() {
        return axes;
    }

    /** The links to threat entries, or null where there are none. */
    public ListNode getKeyGroup() {
        // Returns this node itself, not a separate group, once it holds any threat entry.
        return keys.isEmpty() ? null : this;
    }

    public Collection<ThreatEntry> getKeys() {
        return keys;
    }
}
