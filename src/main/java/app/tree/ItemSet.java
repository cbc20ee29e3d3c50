package app.tree;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set of items (the tags of a module, a record or a view) that belongs to a project: it changes only while the
 * project is open for changes, and it is read and written as an {@link Attribute}.
 */
public class ItemSet<T> implements Iterable<T> {
    private final Workspace owner;
    private final Set<T> items = new LinkedHashSet<>();

    public ItemSet(Workspace owner) {
        this.owner = owner;
    }

    public ItemSet(Workspace owner, Collection<? extends T> members) {
        this(owner);
        if (members != null) {
            items.addAll(members);
        }
    }

    /**
     * While the workspace is not active, add, remove, clear and replaceAll do nothing and report
     * nothing.
     */
    public boolean isEditable() {
        return Workspace.isActive(owner);
    }

    public void add(T item) {
        // A null item never enters the set.
        if (item != null && isEditable()) {
            items.add(item);
        }
    }

    public void remove(T item) {
        if (isEditable()) {
            items.remove(item);
        }
    }

    /** Puts the item into the set (a selection takes a tag this way). */
    public void apply(T item) {
        add(item);
    }

    public void addAll(Collection<? extends T> more) {
        if (more != null && !more.isEmpty() && isEditable()) {
            items.addAll(more);
        }
    }

    public void addAll(ItemSet<? extends T> other) {
        if (other != null) {
            addAll(other.items);
        }
    }

    public void addAllFrom(ItemSet<? extends T> other) {
        addAll(other);
    }

    /**
     * When the set is not editable both steps do nothing, so the members stay as they were.
     */
    public void replaceAll(Collection<? extends T> members) {
        clear();
        addAll(members);
    }

    public void clear() {
        if (!items.isEmpty() && isEditable()) {
            items.clear();
        }
    }

    public boolean contains(Object item) {
        return items.contains(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    /**
     * Both getters hand out the backing set itself, not a copy.
     */
    public Set<T> getItems() {
        return items;
    }

    public Set<T> getAll() {
        return items;
    }

    /** The members as they are shown: in the order of the project's tags, separated by commas. */
    public String getTitle() {
        return describe(owner, items);
    }

    @Override
    public String toString() {
        return getTitle();
    }

    public static String describe(Workspace project, Set<?> members) {
        // The cast assumes the members are tags, since Attribute.describe takes a set of tags.
        @SuppressWarnings("unchecked")
        Set<Tag> tags = (Set<Tag>) members;
        return Attribute.describe(project, tags);
    }

    /** Takes in the tags listed in the node of a project file. */
    @SuppressWarnings("unchecked")
    public void read(Node2 node) {
        Attribute read = new Attribute(owner);
        read.read(node);
        // Reading adds to the members already held, without the editable check.
        items.addAll((Collection<? extends T>) read.getItems());
    }

    @SuppressWarnings("unchecked")
    public void write(CompactXmlWriter writer, boolean asLabel) {
        new Attribute(owner, (Collection<Tag>) items).write(writer, asLabel);
    }
}
