package app.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One row of the timetable (see {@link TimetablePrinter}): the items that a {@link RowBuilder} puts together, alike
 * in what the builder compares. The row shows its first item.
 */
public class Row {

    private final Item item;
    /**
     * Holds the first item as well, because RowBuilder adds it right after making the row.
     */
    private final List<Item> items = new ArrayList<>();

    Row(Item item) {
        this.item = item;
    }

    void add(Item other) {
        items.add(other);
    }

    /** The first item of the row. */
    public Item getItem() {
        return item;
    }

    /** The display name of the row's category, empty when it has none. */
    public String getLabel() {
        CatalogItemBase category = item.getCategory();
        // A display name that is itself null is returned as null.
        return category == null ? "" : category.getDisplayName();
    }

    /**
     * A flag that is off skips its test, so with all three off every item matches. With byKey, an
     * item without a key matches nothing, not even another item without a key. With byModule,
     * getModule must not return null.
     */
    boolean matches(Item other, boolean byModule, boolean byCategory, boolean byKey) {
        return (!byModule || item.getModule().equals(other.getModule()))
                && (!byCategory || Objects.equals(item.getCategory(), other.getCategory()))
                && (!byKey || item.getKey() != null && item.getKey().equals(other.getKey()));
    }
}
