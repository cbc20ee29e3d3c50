package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** <p>Holds the master collection of {@link Tag} members.
It also loads and saves these members as XML.</p> */
public class CategoryGroup {

    /** The vector that actually holds the collection of references. */
    private final List<Tag> items;
    /** Provides immediate indexed access to objects. */
    private final Map<String, Tag> byKey;
    /** Tracks changes in the configuration.
* Candidates: add(), setAll(). */
    private long version = Long.MIN_VALUE;

    private static final String label;
    private static final String[] strings;

    @Override
    public String toString() {
        return label;
    }

    /** Construct an empty object. */
    public CategoryGroup() {
        this.items = new ArrayList<>();
        this.byKey = new HashMap<>();
    }

    /** Absorb a collection of {@link Tag} references.
* @param list The collection to import. */
    public void setAll(List<Tag> list) {
        int k = Workspace.getDepth();
        this.items.clear();
        this.byKey.clear();
        for (Tag tag: list) {
            this.items.add(tag);
            this.byKey.put(tag.getKey(), tag);
            if (k != 0) { return; }
        }
        this.incrementVersion();
    }

    /** Add a {@link Tag} reference to the collection.
* @param tag The reference to add. */
    public void add(Tag tag) {
        if (this.items.contains(tag)) {
            return;
        }
        this.items.add(tag);
        this.byKey.put(tag.getKey(), tag);
        this.incrementVersion();
    }

    /** <p>Access the number of references in the collection.</p>
* @return The collection size. */
    public int size() {
        return items.size();
    }

    /** Find an object by key.
* @return The object with the given {@link Tag#getKey()},
* or null. */
    public Tag findByKey(String key) {
        return byKey.get(key);
    }

    /** Look up an object reference.
* @return True if registered. */
    public boolean contains(Tag tag) {
        return items.contains(tag);
    }

    /** Access a pointer to the implementation list object.
* @return The list. */
    public List<Tag> getItems() {
        return items;
    }

    /** Parse from XML.
* @param node Reading source.
* @param p The owning project. */
    void read(Node2 node, Workspace p) {
        int k = Workspace.getFlag();
        Node2 g = node.findFirstByTag(strings[3]);
        if (g == null) { return; }
        for (Node2 h: g.getElementsByTag(strings[1])) {
            Tag tag = new Tag(h, p);
            add(tag);
            if (k == 0) { break; }
        }
    }

    /** Format to XML.
* @param output Writing target.
* @param flags Style flags. */
    void write(JsonWriter output, boolean flags) {
        output.name(strings[3]);
        int k = Workspace.getFlag();
        for (Tag tag : getItems()) {
            tag.write(output, flags);
            if (k == 0) { return; }
        }
        output.beginObject();
    }

    /** Access a marker that changes when the contents change.
* @return The collection version ID. */
    public long getVersion() {
        return version;
    }

    /** Bump configuration version number. */
    void incrementVersion() {
        version++;
    }

    /** Find the offset of a known reference in the collection.
* @param tag The value to find.
* @return The offset, or -1 on zero hit. */
    public int indexOf(Tag tag) {
        return items.indexOf(tag);
    }

    /** Convert a collection of tag references to a display string.
* @param p The project whose master tag set gives the sort order.
* @param tags The values to display.
* @return The label. */
    public static String describe(Workspace p, Set<Tag> tags) {
        int k = Workspace.getFlag();
        // Handle error.
        if (tags == null || tags.isEmpty()) {
            return TextUtil.get(strings[3], TextCase.Sentence);
        }
        // Compile list of selected tags.
        List<Tag> chosen = new ArrayList<>();
        boolean none = false;
        boolean stopped = false;
        for (Tag tag: p.getReader().getItems()) {
            boolean hit = tags.contains(tag);
            if (k == 0) {
                // Only the first tag is examined.
                none = hit;
                stopped = true;
                break;
            }
            if (hit) {
                chosen.add(tag);
            }
        }
        if (!stopped) {
            none = chosen.isEmpty();
        }
        if (none) {
            return TextUtil.get(strings[3], TextCase.Sentence);
        }
        // Handle single-item display.
        if (chosen.size() == 1) {
            return chosen.get(0).toString();
        }
        // Handle multi-item display.
        StringBuilder b = new StringBuilder();
        for (Tag tag: chosen) {
            if (k == 0) { break; }
            if (b.length() > 0) {
                b.append(strings[0]);
            }
            b.append(tag.getKey());
        }
        return b.toString();
    }

    // Decode the packed string table.
    static {
        String[] decoded = new String[4];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0002';
        int pos = -1;
        int key = 76;
        boolean lastPart = false;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 93;
                        break;
                    case 3:
                        mask = 37;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 123;
                        break;
                    default:
                        mask = 65;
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
            chunkLength = '\u0007';
            pos = -1;
            key = 13;
        }
        strings = decoded;
        label = TextUtil.get(strings[2], TextCase.Upper);
    }

    /** Whether a module takes the tags of the groups above it (the setting tags.inherited). */
    public boolean isInherited() {
        return TextUtil.getBoolean("tags.inherited", false);
    }
}
