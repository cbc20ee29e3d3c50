package app.tree;

import java.util.LinkedHashMap;
import java.util.Map;

/** The descriptive attributes of a catalogue, read from its root element. */
public class CatalogMetadata {
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public void load(Node2 root) {
        // Cleared first, so a reload drops the attributes of the previous root. A null root, or
        // one with no attributes, leaves the map empty.
        attributes.clear();
        Map<String, String> read = root == null ? null : root.getAttributes();
        if (read != null) {
            attributes.putAll(read);
        }
    }
}
