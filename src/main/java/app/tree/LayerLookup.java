/*
 * Answers pair-rule queries from a table built once at construction, storing each workspace
 * valuation under its product, underlying, exposure and market as a CachedEntry. The three find
 * methods share one pattern: null for an unknown key, the overall figure when the record is none,
 * otherwise the figure at the record's index. A static ready flag decides whether construction
 * stops early.
 */
package app.tree;

import java.util.List;

public class LayerLookup implements PairRuleLookup {
    LayerLookup(Workspace workspace) {
        boolean stopEarly = needsInit();

        this.table = new QuadKeyMap<>();
        // sources and sourceCount must be assigned before the loop, because each CachedEntry reads
        // them back through getSources and getSourceCount to size and fill its arrays.
        this.sources = workspace.getBuffers().getItems();
        this.sourceCount = this.sources.size();

        var descriptors = workspace.getRendererContext().getValuations();
        for (Valuation descriptor : descriptors) {
            this.table.put(descriptor.getProduct(),
                           descriptor.getUnderlying(),
                           descriptor.getExposure(),
                           descriptor.getMarket(),
                           new CachedEntry(this, descriptor));

            // Only when the lookup is not ready is construction cut short after the first
            // valuation.
            if (stopEarly) {
                break;
            }
        }
    }
    @Override
    public Quantity findPrimary(ModuleNode depNode, ModuleNode svc, CatalogItemBase slot, CatalogKey key, Record record) {
        // The four arguments form the same key the constructor stored each valuation under:
        // product, underlying, exposure, market.
        CachedEntry entry = this.table.get(depNode, svc, slot, key);
        if (entry == null) {
            return null;
        }

        if (Record.isNone(record)) {
            return entry.primary;
        }

        // record.getIndex() must lie below the source count used to size the arrays.
        return entry.primaryBySlot[record.getIndex()];
    }

    @Override
    public CashFlow findSecondary(ModuleNode depNode, ModuleNode svc, CatalogItemBase slot, CatalogKey point, Record record) {
        CachedEntry entry = this.table.get(depNode, svc, slot, point);
        if (entry == null) {
            return null;
        }

        if (Record.isNone(record)) {
            return entry.secondary;
        }

        return entry.secondaryBySlot[record.getIndex()];
    }

    @Override
    public Quantity findTertiary(ModuleNode depNode, ModuleNode svc, CatalogItemBase slot, CatalogKey key, Record record) {
        CachedEntry entry = this.table.get(depNode, svc, slot, key);
        if (entry == null) {
            return null;
        }

        if (Record.isNone(record)) {
            return entry.tertiary;
        }

        return entry.tertiaryBySlot[record.getIndex()];
    }

    static int getSourceCount(LayerLookup lookup) {
        return lookup.sourceCount;
    }

    static List getSources(LayerLookup lookup) {
        return lookup.sources;
    }

    private QuadKeyMap<ModuleNode, ModuleNode, CatalogItemBase, CatalogKey, CachedEntry> table;
    private final List<Record> sources;
    private final int sourceCount;

    private static boolean ready;

    public static void setReady(boolean ready) {
        LayerLookup.ready = ready;
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean needsInit() {
        return !isReady();
    }

    static {
        // Class initialization marks the lookup ready, so unless setReady(false) is called later,
        // constructors keep every valuation and every source.
        if (needsInit()) {
            setReady(true);
        }
    }
}
