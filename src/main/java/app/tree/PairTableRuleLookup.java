/*
 * Builds, once, a PairRuleEntry for each valuation in the workspace's printer context, keyed by
 * product, underlying and exposure. Only the two nodes and the catalog item select an entry, so
 * the CatalogKey argument does not affect any result. A missing entry gives null, a none-flavor
 * gives the default value, and any other flavor gives its indexed slot.
 */
package app.tree;

import java.util.List;

public class PairTableRuleLookup
implements PairRuleLookup {
    private TripleKeyMap<ModuleNode, ModuleNode, CatalogItemBase, PairRuleEntry> table;
    private final List<Record> kinds;
    private final int kindCount;

    PairTableRuleLookup(Workspace workspace) {
        boolean bl = LayerLookup.isReady();
        this.table = new TripleKeyMap();
        // kinds and kindCount must be set before entries are built, since each PairRuleEntry sizes
        // and fills its arrays from them.
        this.kinds = workspace.getBuffers().getAllItems();
        this.kindCount = this.kinds.size();
        for (Valuation connectorDescriptor : workspace.getPrinterContext().getValuations()) {
            this.table.put(connectorDescriptor.getProduct(), connectorDescriptor.getUnderlying(), connectorDescriptor.getExposure(), new PairRuleEntry(this, connectorDescriptor));
            if (!bl) break;
        }
    }

    @Override
    public Quantity findPrimary(ModuleNode node, ModuleNode node2, CatalogItemBase catalogOption, CatalogKey transferActivity, Record flavor) {
        PairRuleEntry entry = this.table.get(node, node2, catalogOption);
        if (entry == null) {
            return null;
        }
        if (Record.isNone(flavor)) {
            return entry.primary;
        }
        // Swapping node and node2 selects a different entry, because the key pair is ordered.
        return entry.primaryByKey[flavor.getIndex()];
    }

    @Override
    public CashFlow findSecondary(ModuleNode node, ModuleNode node2, CatalogItemBase catalogOption, CatalogKey transferActivity, Record flavor) {
        PairRuleEntry entry = this.table.get(node, node2, catalogOption);
        if (entry == null) {
            return null;
        }
        if (Record.isNone(flavor)) {
            return entry.secondary;
        }
        return entry.secondaryByKey[flavor.getIndex()];
    }

    @Override
    public Quantity findTertiary(ModuleNode node, ModuleNode node2, CatalogItemBase catalogOption, CatalogKey transferActivity, Record flavor) {
        PairRuleEntry entry = this.table.get(node, node2, catalogOption);
        if (entry == null) {
            return null;
        }
        if (Record.isNone(flavor)) {
            return entry.tertiary;
        }
        return entry.tertiaryByKey[flavor.getIndex()];
    }

    /**
     * Give PairRuleEntry access to the private kind list and its size.
     */
    static /* synthetic */ int getKindCount(PairTableRuleLookup lookup) {
        return lookup.kindCount;
    }

    static /* synthetic */ List getKinds(PairTableRuleLookup lookup) {
        return lookup.kinds;
    }
}
