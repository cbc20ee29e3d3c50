package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The items a rule or a route is evaluated over, in the node group they are taken for.
 * Evaluations narrow a list while they walk it, so walking it goes over a copy.
 */
public class ItemList implements Iterable<Item> {

    /** The list without items. */
    public static final ItemList EMPTY = new ItemList(Collections.<Item>emptyList());

    private final List<Item> items;
    private NodeGroup context;

    public ItemList(Item item) {
        this(Collections.singletonList(item));
    }

    public ItemList(Item[] items) {
        this(Arrays.asList(items));
    }

    public ItemList(Collection<? extends Item> items) {
        this.items = new ArrayList<>(items);
    }

    /** A copy of the list, in the same node group. */
    public ItemList(ItemList other) {
        this(other.items);
        this.context = other.context;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void add(Item item) {
        if (item != null && !items.contains(item)) {
            items.add(item);
        }
    }

    public void remove(Item item) {
        items.remove(item);
    }

    /** Replaces the items by the given ones. */
    public void setAll(Collection<? extends Item> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public Iterator<Item> iterator() {
        return new ArrayList<>(items).iterator();
    }

    /** Takes the list for the node group: the items whose module has another profile are dropped. */
    public void setContext(NodeGroup context) {
        this.context = context;
        items.removeIf(item -> item.getModule() != null && item.getModule().getProfile() != null
                && item.getModule().getProfile() != context);
    }

    public NodeGroup getContext() {
        return context;
    }
}
