package app.tree;

import java.util.Objects;

/**
 * Key of a text that the workspace keeps for a node group, a tree node and a record.
 */
public class DefaultEntry {
    private final NodeGroup scope;
    private final TreeNode2 node;
    private final Record record;

    public DefaultEntry(NodeGroup scope, TreeNode2 node, Record record) {
        this.scope = scope;
        this.node = node;
        this.record = record;
    }

    public NodeGroup getScope() {
        return scope;
    }

    /** The node when it is a catalog node, else null. */
    public Node getNode() {
        // A node that is neither a Node nor a TreeItem2 gives null here and from getFallback.
        return node instanceof Node ? (Node) node : null;
    }

    /** The node when it is a tree item, else null. */
    public TreeItem2 getFallback() {
        return node instanceof TreeItem2 ? (TreeItem2) node : null;
    }

    TreeNode2 getTreeNode() {
        return node;
    }

    /** The module page that the text belongs to: the texts of node groups belong to none. */
    public ModuleNode getItem() {
        // Always null, whatever the entry holds.
        return null;
    }

    public Record getRecord() {
        return record;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Classes must match exactly, so an instance of a subclass never equals a DefaultEntry.
        if (o == null || getClass() != o.getClass()) return false;
        DefaultEntry that = (DefaultEntry) o;
        return Objects.equals(node, that.node) && Objects.equals(record, that.record)
                && Objects.equals(scope, that.scope);
    }

    @Override
    public int hashCode() {
        // The hash uses the same three fields as equals, and any of them may be null.
        return Objects.hash(scope, node, record);
    }
}
