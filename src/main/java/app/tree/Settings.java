package app.tree;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Texts kept by id, over the defaults that they change, if any. */
class Settings {
    private final Settings defaults;
    private final Map<String, String> values = new LinkedHashMap<>();

    Settings(Settings defaults) {
        this.defaults = defaults;
    }

    void put(String id, String value) {
        values.put(id, value);
    }

    /** The text of the id here, else that of the defaults; null where neither has one. */
    String get(String id) {
        String value = values.get(id);
        // The defaults are asked only when this one holds no text; an empty text of its own hides
        // the default's.
        if (value == null && defaults != null) {
            return defaults.get(id);
        }
        return value;
    }

    /** Whether a text of its own, not empty, is set for the id. */
    boolean isModified(String id) {
        // Only texts held here count, not the defaults'. An empty text counts as unmodified, yet
        // get still returns it.
        String value = values.get(id);
        return value != null && !value.isEmpty();
    }

    Set<String> keys() {
        return values.keySet();
    }
}
