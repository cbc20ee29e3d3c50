/*
 * Accumulates the config nodes and tree items gathered for one owner and root, creating each list
 * only on the first add; EMPTY is a shared instance with neither an owner nor a root.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NodeBucket {
    public static final NodeBucket EMPTY = new NodeBucket(null, null);
    private final ConfigNode owner;
    private final ConfigNode root;
    private List<ConfigNode> nodes;
    private List<TreeItem2> items;

    NodeBucket(ConfigNode owner, ConfigNode root) {
        this.owner = owner;
        this.root = root;
    }

    public void addNode(ConfigNode node) {
        if (nodes == null) {
            nodes = new ArrayList();
        }
        nodes.add(node);
    }

    public void clearItems() {
        items = null;
    }

    /**
     * Gives an immutable empty list while items is null, that is, before any add or after
     * clearItems.
     */
    public List<TreeItem2> getItems() {
        if (items == null) {
            return Collections.emptyList();
        }
        return items;
    }

    public void addItem(TreeItem2 item) {
        if (items == null) {
            items = new ArrayList();
        }
        items.add(item);
    }

    /**
     * Null or empty input returns early, so items stays null rather than becoming an empty list.
     */
    public void addItems(Collection<TreeItem2> tmp) {
        if (tmp == null || tmp.isEmpty()) {
            return;
        }
        if (items == null) {
            items = new ArrayList();
        }
        items.addAll(tmp);
    }
}
