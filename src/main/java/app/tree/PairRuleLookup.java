/*
 * Lookup of three values selected by an ordered pair of module nodes, a catalog item, a catalog
 * key and a record kind.
 */
package app.tree;

public interface PairRuleLookup {
    public Quantity findPrimary(ModuleNode first, ModuleNode second, CatalogItemBase item, CatalogKey key, Record flavor);

    public CashFlow findSecondary(ModuleNode first, ModuleNode second, CatalogItemBase item, CatalogKey key, Record flavor);

    public Quantity findTertiary(ModuleNode first, ModuleNode second, CatalogItemBase item, CatalogKey key, Record flavor);
}
