package app.tree;

/**
 * The category of the catalogue loaded last, whose key the items of the reference catalogue are checked against.
 */
final class Category2 {
    /**
     * Starts without a catalogue, so getKey gives null until update runs.
     */
    static Category2 current = new Category2(null);
    private final Catalog catalog;

    private Category2(final Catalog catalog) {
        this.catalog = catalog;
    }

    static void update(final Catalog catalog) {
        // Replaced by a new instance rather than changed in place.
        current = new Category2(catalog);
    }

    String getKey() {
        return this.catalog == null ? null : this.catalog.getName();
    }
}
