package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** <p>Holds a set of Tag objects.</p> */
public class Attribute implements Iterable<Tag> {
    private final Workspace owner;
    private final Set<Tag> items = new HashSet<>();
    private long version = Long.MIN_VALUE; // Monitor change in controlling CategoryGroup.

    // Cache output string.
    private String cachedText;
    /** Cached empty state, reset whenever the contents change. */
    private Boolean cachedEmpty = null;
    private static final String[] strings;

    /** Construct an empty set.
* @param owner The container. */
    public Attribute(Workspace owner) {
        this.owner = owner;
    }

    /** Construct a set from a list of {@link Tag}s.
* @param owner The container.
* @param collection The members. */
    public Attribute(Workspace owner, Collection<Tag> collection) {
        this.owner = owner;
        if (collection != null) {
            items.addAll(collection);
        }
    }

    /** Access the number of members in this attribute.
* @return The number. */
    public int size() {
        refresh();
        return items.size();
    }

    /** Tell whether this attribute is empty.
* @return True if there are no members. */
    public boolean isEmpty() {
        refresh();
        return items.isEmpty();
    }

    /** Add a member to this attribute.
* @param tag The object to add. */
    public void add(Tag tag) {
        if (tag == null) { return; }
        refresh();
        // Skip if already a member.
        if (items.contains(tag)) { return; }
        // Skip if not editable.
        if (!isEditable()) { return; }
        // Handle validated add.
        items.add(tag);
        this.cachedText = null;
        this.cachedEmpty = null;
    }

    /** Unites this attribute's contents with a given set.
*
* This method will not clear the set first.
* @param set The set to unite. */
    public void addAll(Set<Tag> set) {
        if (set == null || set.isEmpty()) { return; }
        refresh();
        // Skip if already a member.
        if (items.containsAll(set)) { return; }
        // Skip if not editable.
        if (!isEditable()) { return; }
        // Handle validated union.
        items.addAll(set);
        this.cachedText = null;
        this.cachedEmpty = null;
    }

    /** Unites with another attribute instance.
*
* This method will not clear the set first.
* @param item The instance to unite. */
    public void addAllFrom(Attribute item) {
        // Quit if nothing to do.
        if (item == null || item.isEmpty()) { return; }
        // Delegate.
        addAll(item.items);
    }

    /** Erases the current contents and then unites
* them with a given set.
* @param set The new members. */
    public void replaceAll(Set<Tag> set) {
        clear();
        addAll(set);
    }

    /** Remove a member of this attribute.
* @param tag The object to remove. */
    public void remove(Tag tag) {
        refresh();
        // Exit if not a member.
        if (!items.contains(tag)) { return; }
        // Exit if no access.
        if (!isEditable()) { return; }
        // Handle validated remove.
        items.remove(tag);
        this.cachedText = null;
        this.cachedEmpty = null;
    }

    /** Deletes the contents of this set. */
    public void clear() {
        if (items.isEmpty()) { return; }
        // Exit if no access.
        if (!isEditable()) { return; }
        // Delete.
        items.clear();
        this.cachedText = null;
        this.cachedEmpty = null;
    }

    /** Studies a reference.
* @param tag The reference to find.
* @return True if the supplied reference is a member. */
    public boolean contains(Tag tag) {
        refresh();
        return items.contains(tag);
    }

    /** Access read-only iterator.
* @return The enumerator. */
    @Override
    public Iterator<Tag> iterator() {
        refresh();
        return items.iterator();
    }

    /** Drop members that are no longer in the owner's category group after it changes. */
    private void refresh() {
        int k = Workspace.getFlag();
        if (this.owner == null) {
            return;
        }
        CategoryGroup reader = this.owner.getReader();
        // Proceed only if the set changed.
        if (this.version >= reader.getVersion()) {
            return;
        }
        this.cachedEmpty = null;
        List<Tag> remove = null;
        for (Tag tag: items) {
            boolean ok = reader.contains(tag);
            if (k != 0) {
                if (!ok) {
                    if (remove == null) {
                        remove = new ArrayList<>();
                    }
                    remove.add(tag);
                }
                if (k != 0) { continue; }
            }
            this.cachedText = null;
            break;
        }
        if (remove != null) {
            this.items.removeAll(remove);
            this.cachedText = null;
        }
        this.version = reader.getVersion();
    }

    /** Convert this attribute to a comma-separated list.
* @return The list. */
    @Override
    public String toString() {
        this.refresh();
        if (this.cachedText == null || this.cachedText.length() == 0) {
            this.cachedText = describe(this.owner, this.items);
        }
        return this.cachedText;
    }

    /** Convert an attribute's contents to a comma-separated display string.
* @param p The project whose master tag set gives the sort order.
* @param set The values to display.
* @return A display string. */
    public static String describe(Workspace p, Set<Tag> set) {
        int k = Workspace.getFlag();
        // Handle error.
        if (set == null || set.size() == 0 || p == null) {
            return "";
        }
        // Get sort order.
        CategoryGroup reader = p.getReader();
        StringBuilder b = new StringBuilder();
        // By iterating the master category set instead of the supplied tags,
        // a consistent sort order is maintained.
        for (Tag tag: reader.getItems()) {
            // Output referenced tags.
            if (set.contains(tag)) {
                if (b.length() > 0) {
                    b.append(',');
                }
                // Encode reference to display text.
                b.append(tag.encode(false));
            }
            if (k == 0) { break; }
        }
        return b.toString();
    }

    @Override
    public boolean equals(Object obj) {
        int k = Workspace.getFlag();
        // Same instance.
        if (this == obj) {
            return true;
        }
        // Invalid.
        if (obj == null) {
            return false;
        }
        // Compile comparison target.
        Set<Tag> tags = new HashSet<>();
        // Absorb set from an Attribute.
        if (obj instanceof Attribute) {
            Attribute newv = (Attribute) obj;
            newv.refresh();
            tags.addAll(newv.getItems());
            if (k != 0) {
                // Compare.
                refresh();
                return items.equals(tags);
            }
        }
        // Must be a Collection to be compared.
        if (!(obj instanceof Collection)) {
            return false;
        }
        // Absorb set from a Collection.
        @SuppressWarnings("unchecked")
        Collection<Tag> collection = (Collection<Tag>) obj;
        tags.addAll(collection);
        if (k == 0) { return false; }
        // Compare.
        refresh();
        return items.equals(tags);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    /** Format this object as XML.
* @param output Writing target.
* @param flags Style setting. */
    public void write(JsonWriter output, boolean flags) {
        int k = Workspace.getFlag();
        this.refresh();
        if (this.items.size() <= 0 || this.owner == null) {
            return;
        }
        output.name(strings[3]);
        for (Tag item: this.items) {
            output.name(strings[1]); {
                output.objectProperty("", item.encode(flags));
                output.beginObject();
            }
            if (k == 0) { return; }
        }
        output.beginObject();
    }

    /** Load data from a parsed input node.
* @param node Reading source. */
    public void read(Node2 node) {
        int k = Workspace.getFlag();
        if (node == null || this.owner == null) {
            return;
        }
        // Locate the child element.
        Node2 attr = node.findFirstByTag(strings[0]);
        if (attr == null) {
            return;
        }
        // Iterate the reference elements.
        for (Node2 ref: attr.getElementsByTag(strings[2])) {
            // Load the category key.
            String text = ref.putAttr("", (String) null);
            // Look up the category by key.
            Tag tag = ErrorReporter.findTag(this.owner, text);
            if (tag != null) {
                // Store match to items.
                this.items.add(tag);
            }
            if (k == 0) { break; }
        }
    }

    /** Tell whether the container is loaded and open for changes.
* @return True if open to access. */
    public boolean isEditable() {
        return Workspace.isActive(this.owner);
    }

    /** Tell whether two attribute instances have common members.
* @param item The other attribute.
* @return True if any shared members. */
    public boolean intersects(Attribute item) {
        if (this.items.isEmpty()) { return false; }
        if (item == null || item.items.isEmpty()) { return false; }
        this.refresh();
        item.refresh();
        // Return whether they overlap.
        return !Collections.disjoint(this.items, item.items);
    }

    /** Tell whether this attribute shares any member with a set.
* @param set The tags to test.
* @return True if there are any shared tags. */
    public boolean intersectsAny(Set<Tag> set) {
        if (this.items.isEmpty()) { return false; }
        if (set == null || set.isEmpty()) { return false; }
        this.refresh();
        // Return whether they overlap.
        return !Collections.disjoint(this.items, set);
    }

    /** Produce a new instance holding the same members.
* @return The copy. */
    public Attribute copy() {
        Attribute item = new Attribute(this.owner);
        item.items.addAll(this.items);
        return item;
    }

    /** Access a storage getter for external read-only enumeration.
* @return The internal structure. */
    public Set<Tag> getItems() {
        refresh();
        return items;
    }

    // Decode the packed string table.
    static {
        String[] decoded = new String[4];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0007';
        int pos = -1;
        int key = 35;
        boolean lastPart = false;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 102;
                        break;
                    case 3:
                        mask = 103;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0006';
            pos = -1;
            key = 22;
        }
        strings = decoded;
    }
}
