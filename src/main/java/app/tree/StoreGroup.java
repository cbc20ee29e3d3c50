/*
 * Holds one pair of keys and a map of named string values. GroupedStore writes through the static
 * getValues accessor, and callers read single values with getValue.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

class StoreGroup {
    private final String firstKey;
    private final String secondKey;
    private final Map<String, String> values;

    public StoreGroup(String firstKey, String secondKey) {
        super();
        this.values = new HashMap<>();
        this.firstKey = firstKey;
        this.secondKey = secondKey;
    }

    /**
     * Both stored keys must equal the arguments, so a null argument never matches.
     */
    boolean matches(String firstKey, String secondKey) {
        return this.firstKey.equals(firstKey) && this.secondKey.equals(secondKey);
    }

    public String getFirstKey() {
        return this.firstKey;
    }

    public String getSecondKey() {
        return this.secondKey;
    }

    /**
     * Returns null for a name that was never stored.
     */
    public String getValue(String key) {
        return this.values.get(key);
    }

    /**
     * Returns the group's own map rather than a copy, so put2 changes the group directly through
     * it.
     */
    static Map getValues(StoreGroup group) {
        return group.values;
    }
}
