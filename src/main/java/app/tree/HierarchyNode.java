/*
 * Builds a tree that mirrors a ConfigNode hierarchy. The constructor walks the node's children and
 * passes each to addChild, which wraps each expandable child in a new HierarchyNode, so the whole
 * subtree is built eagerly when the root is constructed. Children that are not expandable are
 * dropped. toString uses the wrapped data, or a fixed class-wide text when data is null.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of the hierarchy structure.
 */
class HierarchyNode {

    private final ConfigNode data;
    private final List<HierarchyNode> children;
    /**
     * Set once in the static initializer below and shared by all instances.
     */
    private static final String emptyText;

    HierarchyNode(ConfigNode data) {
        this.children = new ArrayList<HierarchyNode>();
        this.data = data;
        // A null data gives a leaf with no children, whose toString falls back to emptyText.
        if (data != null) {
            for (Node tc : data.getChildren()) {
                addChild(tc);
            }
        }
    }

    public void addChild(Node tc) {
        // Only expandable items become child nodes.
        if (tc.isExpandable()) {
            // The cast assumes every expandable Node is a ConfigNode; any other kind throws
            // ClassCastException. The child's whole subtree is built before it is added here.
            children.add(new HierarchyNode((ConfigNode) tc));
        }
    }

    public ConfigNode getData() {
        return data;
    }

    public List<HierarchyNode> getChildren() {
        // Returns the field itself, so changes a caller makes to this list change this node's
        // children.
        return children;
    }

    @Override
    public String toString() {
        if (data == null) {
            return emptyText;
        }
        return data.toString();
    }

    // Decodes the obfuscated text shown for an empty node.
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 31;
                    break;
                case 2:
                    mask = 111;
                    break;
                case 3:
                    mask = 67;
                    break;
                case 4:
                    mask = 118;
                    break;
                case 5:
                    mask = 59;
                    break;
                default:
                    mask = 74;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (58 ^ mask));
            index++;
        } while (index < chars.length);
        emptyText = new String(chars).intern();
    }
}
