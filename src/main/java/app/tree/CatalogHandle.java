package app.tree;

/** The handle under which a loaded catalogue is attached to the catalogue index. */
public class CatalogHandle {
    private final Catalog catalog;

    /**
     * Holds the catalogue it was made for.
     */
    public CatalogHandle(Catalog catalog) {
        this.catalog = catalog;
    }
}
