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

    /**
     * add keeps this free of duplicates, but the constructors copy their input as it is,
     * duplicates included.
     */
    private final List<Item> items;
    private NodeGroup context;

    public ItemList(Item item) {
        this(Collections.singletonList(item));
    }

    public ItemList(Item[] items) {
        this(Arrays.asList(items));
    }

    public ItemList(Collection<? extends Item> items) {
        // Copies the input, so later changes to the given collection do not reach the list.
        this.items = new ArrayList<>(items);
    }

    /** A copy of the list, in the same node group. */
    public ItemList(ItemList other) {
        this(other.items);
        // The group is carried over so the copy filters for the same group.
        this.context = other.context;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void add(Item item) {
        // Null and an item already present are ignored.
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
        // Walks a snapshot, so filters and remove may run during a walk without a
        // ConcurrentModificationException.
        return new ArrayList<>(items).iterator();
    }

    /** Takes the list for the node group: the items whose module has another profile are dropped. */
    public void setContext(NodeGroup context) {
        this.context = context;
        // Items without a module, or whose module has no profile, are kept for any group; the
        // profile is compared by identity.
        items.removeIf(item -> item.getModule() != null && item.getModule().getProfile() != null
                && item.getModule().getProfile() != context);
    }

    /** Keeps the items that lead to one of the threat entries; all of them when none is given. */
    public void setTargets(List<ThreatEntry> targets) {
        // The list must not be null; an empty one keeps everything rather than nothing.
        if (!targets.isEmpty()) {
            items.removeIf(item -> !targets.contains(item.getKey()));
        }
    }

    /** Keeps the items that start at one of the modules; all of them when none is given. */
    public void setSources(List<ModuleNode> sources) {
        if (!sources.isEmpty()) {
            items.removeIf(item -> !sources.contains(item.getModule()));
        }
    }

    /** Keeps the items on one of the axes; all of them when none is given. */
    public void setFilters(List<CatalogKey> axes) {
        if (!axes.isEmpty()) {
            items.removeIf(item -> !axes.contains(item.getAxis()));
        }
    }

    /** Takes the list for the node group, when one is given (see setContext). */
    public void setMode(NodeGroup scope) {
        // Null leaves both the items and the current group unchanged.
        if (scope != null) {
            setContext(scope);
        }
    }

    public NodeGroup getContext() {
        return context;
    }
}
