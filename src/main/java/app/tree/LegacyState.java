package app.tree;

import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The values of a module in the older mode: a slot for each category, a saved copy that an edit can go back to,
 * and the categories worked out to hold a value.
 */
class LegacyState {
    private final ModuleNode host;
    private final Map<CatalogKey, Slot> values = new LinkedHashMap<>();
    private final Map<CatalogKey, Slot> saved = new LinkedHashMap<>();
    /** Set while a filter denies changes. */
    private boolean frozen;
    /** The categories that hold a value, worked out by {@link #update()}; null until then. */
    private BitSet mask;

    LegacyState(ModuleNode host) {
        this.host = host;
    }

    LegacyState(ModuleNode host, LegacyState original) {
        this(host);
        // The copy takes the current values only, not the saved copy, the worked-out categories or
        // the frozen state; the value objects are shared with the original.
        values.putAll(original.values);
    }

    Slot getValue(CatalogKey field) {
        Slot value = values.get(field);
        // Never null: a category without a value gives an empty slot.
        return value == null ? Slot.empty() : value;
    }

    Quantity getQuantity(CatalogKey field) {
        return getValue(field).pickMagnitude();
    }

    /** Sets the value of a category; no value, or an empty one, clears it. */
    void setValue(CatalogKey field, Slot value) {
        // While frozen a change is dropped without notice, and the project is not reset.
        if (frozen) {
            return;
        }
        if (Slot.isNoneOrNull(value)) {
            values.remove(field);
        } else {
            values.put(field, value);
        }
        // The project is reset after every accepted change, even when the category had no value
        // before.
        host.project.reset();
    }

    void snapshot() {
        // Replaces any copy saved earlier.
        saved.clear();
        saved.putAll(values);
    }

    void restore() {
        values.clear();
        values.putAll(saved);
        // The worked-out categories are dropped, so getMask works them out again from the restored
        // values.
        mask = null;
    }

    /** Forgets what was worked out from the values. */
    void reset() {
        mask = null;
    }

    /** Works out the categories that hold a value. */
    void update() {
        BitSet bits = new BitSet();
        for (Map.Entry<CatalogKey, Slot> entry : values.entrySet()) {
            if (Slot.isPositive(entry.getValue())) {
                // The bits of every category holding a positive value are joined: categories with
                // bits {0} and {2} give {0, 2}.
                bits.or(entry.getKey().getBits());
            }
        }
        mask = bits;
    }

    BitSet getMask() {
        if (mask == null) {
            // Worked out on first use after a reset or restore.
            update();
        }
        return mask;
    }

    /** Whether a category holds a value. */
    boolean isActive() {
        // Reads the values directly, not the mask: a positive value whose category has no bits
        // makes this true while isVisible is false.
        for (Slot value : values.values()) {
            if (Slot.isPositive(value)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the worked-out categories are not empty. */
    boolean isVisible() {
        return !getMask().isEmpty();
    }

    /** The labels of the categories that hold a value, comma-separated. */
    String getTitle() {
        StringBuilder title = new StringBuilder();
        for (Map.Entry<CatalogKey, Slot> entry : values.entrySet()) {
            // In the order the categories were first given a value; setting a value again keeps
            // its place.
            if (Slot.isPositive(entry.getValue())) {
                if (title.length() > 0) {
                    title.append(", ");
                }
                title.append(entry.getKey().getDisplayName());
            }
        }
        return title.toString();
    }

    void applyFilters(Set<Filter> filters) {
        // Frozen only while the filters contain DENY; a later call without it unfreezes.
        frozen = filters.contains(Filter.DENY);
    }

    void write(CompactXmlWriter writer, boolean compact) {
        for (Map.Entry<CatalogKey, Slot> entry : values.entrySet()) {
            // Writes every value in the order the categories were first set, whether frozen or
            // not.
            entry.getValue().writeTo(writer, host, entry.getKey(), compact);
        }
    }
}
