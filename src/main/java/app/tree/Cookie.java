package app.tree;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A named set of tree nodes that the workspace, a catalogue or a tree keeps: a saved selection that
 * reports filter by and that panels offer as a variation. A node matches if it or one of its parents
 * is in the set. A set read from a project file holds the keys of its nodes, and nodes match by key too.
 */
public class Cookie {

    static final String ELEMENT = "cookie";
    static final String NAME = "name";
    private static final String NODE = "node";
    private static final String KEY = "key";

    private final String name;
    /**
     * Insertion-ordered sets drop duplicates, and write emits keys in the order they were added or
     * read.
     */
    private final Set<TreeNode2> nodes = new LinkedHashSet<>();
    private final Set<String> keys = new LinkedHashSet<>();

    /** A set of the given name for the given workspace, or for a tree's own use (no workspace). */
    public Cookie(String name, Workspace workspace) {
        this.name = name;
    }

    /** The name by which the set is stored and found. */
    public String getValue() {
        return name;
    }

    public String getDisplayName() {
        return TextUtil.localize(name);
    }

    public void add(TreeNode2 node) {
        nodes.add(node);
        // The key is kept as well, so the node is written by key and a set read back matches it by
        // key.
        keys.add(node.getKey());
    }

    public void clear() {
        nodes.clear();
        // Both are cleared together, so no stale key keeps matching.
        keys.clear();
    }

    /** The nodes of the set that are items. */
    public List<TreeItem2> getTargets() {
        List<TreeItem2> result = new ArrayList<>();
        for (TreeNode2 node : nodes) {
            if (node instanceof TreeItem2) {
                result.add((TreeItem2) node);
            }
        }
        return result;
    }

    /** The nodes of the set that are entries of a catalogue. */
    public List<Node> getNodes() {
        List<Node> result = new ArrayList<>();
        for (TreeNode2 node : nodes) {
            if (node instanceof Node) {
                result.add((Node) node);
            }
        }
        return result;
    }

    /** Whether the node or one of its parents is in the set. */
    public boolean matches(TreeNode2 node) {
        // Walks up to the root; a null node never matches.
        for (TreeNode2 n = node; n != null; n = n.getParentNode()) {
            if (nodes.contains(n) || keys.contains(n.getKey())) {
                return true;
            }
        }
        return false;
    }

    /** Adds the keys of the nodes that the given element lists. */
    public void read(Node2 element) {
        // Adds to the keys already held without clearing them; entries lacking a key attribute are
        // skipped.
        for (Node2 child : element.getElementsByTag(NODE)) {
            String key = child.getAttr(KEY);
            if (key != null) {
                keys.add(key);
            }
        }
    }

    public void write(JsonWriter w) {
        w.name(ELEMENT);
        w.stringProperty(NAME, name);
        // Only keys are written; the node objects are not.
        for (String key : keys) {
            w.name(NODE);
            w.stringProperty(KEY, key);
            w.value(NODE);
        }
        w.value(ELEMENT);
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
