/*
 * Lookup of three values selected by a module node, a catalog item, a catalog key and a record
 * kind.
 */
package app.tree;

public interface RuleLookup {
    public Quantity findPrimary(ModuleNode node, CatalogItemBase item, CatalogKey key, Record flavor);

    public CashFlow findSecondary(ModuleNode node, CatalogItemBase item, CatalogKey key, Record flavor);

    public Quantity findTertiary(ModuleNode node, CatalogItemBase item, CatalogKey key, Record flavor);
}
