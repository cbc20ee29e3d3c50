package app.tree;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/** The named sources of settings (Extras) that a project's requirements draw on, by name in any case. */
public class SearchIndex {
    /**
     * Keys ignore case: adding "Alpha" replaces the source stored as "ALPHA", and iteration
     * follows names without case.
     */
    private final Map<String, Extras> items = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** The index of a project (a Workspace). */
    public SearchIndex(Workspace project) {
    }

    /** The source of the given name; null when the index holds none. */
    public Extras find(String name) {
        // Checked first: the case-insensitive map would throw on a null key.
        return name == null ? null : this.items.get(name);
    }

    /** Adds a source, in place of one of the same name. */
    public void add(Extras extras) {
        this.items.put(extras.getName(), extras);
    }

    /** The sources, ordered by name. */
    public Collection<Extras> getItems() {
        // A live view of the map: sources added later show up in it.
        return this.items.values();
    }

    public Collection<Extras> extras() {
        return this.getItems();
    }

    public void writeTo(CompactXmlWriter writer) {
        // Only the names are written, in name order.
        for (Extras extras : this.items.values()) {
            writer.name("source");
            writer.stringProperty("name", extras.getName());
            writer.beginObject();
        }
    }
}
