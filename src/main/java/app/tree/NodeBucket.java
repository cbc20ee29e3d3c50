package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NodeBucket {
    public static final NodeBucket EMPTY = new NodeBucket(null, null);
    private final Document3 owner;
    private final Document3 root;
    private List<Document3> nodes;
    private List<Annotations> items;

    NodeBucket(Document3 owner, Document3 root) {
        this.owner = owner;
        this.root = root;
    }

    public void addNode(Document3 node) {
        if (nodes == null) {
            nodes = new ArrayList();
        }
        nodes.add(node);
    }

    public void clearItems() {
        items = null;
    }

    public List<Annotations> getItems() {
        if (items == null) {
            return Collections.emptyList();
        }
        return items;
    }

    public void addItem(Annotations item) {
        if (items == null) {
            items = new ArrayList();
        }
        items.add(item);
    }

    public void addItems(Collection<Annotations> tmp) {
        if (tmp == null || tmp.isEmpty()) {
            return;
        }
        if (items == null) {
            items = new ArrayList();
        }
        items.addAll(tmp);
    }
}
