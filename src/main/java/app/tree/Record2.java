package app.tree;

/**
 * One resource record of an impact table: a node, either an item of a catalog or, when no catalog is named, a
 * node of the tag tree, with the weight of its estimate and the symbol of the list that its scores go to.
 */
public class Record2 {
    private final String catalogName;
    private final String nodeName;
    private final double rank;
    /**
     * This is the first character of the table's symbol field, such as C, P or M.
     */
    private final char symbol;

    public Record2(final String catalogName, final String nodeName, final double rank, final char symbol) {
        this.catalogName = catalogName;
        this.nodeName = nodeName;
        this.rank = rank;
        this.symbol = symbol;
    }

    /** The workspace's copy of the record's catalog, or null when the record names none or an unknown one. */
    public Catalog resolve(final Workspace workspace) {
        final Catalog catalog = Catalog.findByAlias(this.catalogName);
        // Whatever the workspace's addSource returns is what the record resolves to.
        return catalog == null ? null : workspace.addSource(catalog);
    }

    /** The record's node: the catalog's item, else the node of the tag tree. */
    public TreeNode2 resolveValue(final Workspace workspace) {
        final Catalog catalog = this.resolve(workspace);
        if (catalog != null) {
            // When there is a catalog, only its item is tried. A name the catalog lacks does not
            // fall back to the tag tree.
            return catalog.getItem(this.nodeName);
        }
        // This is reached both for an unknown catalog name and for an empty one.
        return ResourceHub.getDefaultCatalog().findNode(this.nodeName);
    }

    public double getRank() {
        return this.rank;
    }

    public char getSymbol() {
        return this.symbol;
    }
}
