package app.tree;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named groups of key/value attributes. */
public class AttributeMap<V> {
    private final Map<String, Map<String, V>> groups = new LinkedHashMap<>();

    /** The group of that name, made empty on first use; changes to it change this map. */
    public Map<String, V> get(String group) {
        // Groups keep first-use order, and keys keep insertion order within a group.
        return groups.computeIfAbsent(group, k -> new LinkedHashMap<>());
    }

    public Map<String, V> getGroup(String group) {
        return get(group);
    }

    /** The group of that name, or null when it has none. */
    public Map<String, V> lookup(String group) {
        // Unlike get, it never creates a group.
        return groups.get(group);
    }

    public void put(String group, String key, V value) {
        get(group).put(key, value);
    }

    @Override
    public String toString() {
        return groups.toString();
    }
}
