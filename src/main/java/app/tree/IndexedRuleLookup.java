/*
 * Builds, once, an IndexedRuleEntry for each candidate Item from the workspace renderer, keyed by
 * module, category and axis. Each find method looks up that entry and returns null when none
 * exists. It returns the entry's default value when Record.isNone(flavor) is true, and the slot at
 * flavor.getIndex() otherwise. Later workspace changes are not reflected, because all values are
 * copied at construction.
 */
package app.tree;

import java.util.List;

public class IndexedRuleLookup
implements RuleLookup {
    private TripleKeyMap<ModuleNode, CatalogItemBase, CatalogKey, IndexedRuleEntry> table;
    private final List<Record> kinds;
    private final int kindCount;

    IndexedRuleLookup(Workspace documentWrapper2) {
        boolean bl = LayerLookup.isReady();
        this.table = new TripleKeyMap();
        // kinds and kindCount are set before the loop because each new IndexedRuleEntry reads them
        // through the static accessors.
        this.kinds = documentWrapper2.getBuffers().getAllItems();
        this.kindCount = this.kinds.size();
        for (Item pageStandoff : documentWrapper2.getRenderer().getCandidates()) {
            this.table.put(pageStandoff.getModule(), pageStandoff.getCategory(), pageStandoff.getAxis(), new IndexedRuleEntry(this, pageStandoff));
            if (!bl) break;
        }
    }

    @Override
    public Quantity findPrimary(ModuleNode node, CatalogItemBase catalogOption, CatalogKey transferActivity, Record flavor) {
        IndexedRuleEntry indexedRuleEntry = this.table.get(node, catalogOption, transferActivity);
        if (indexedRuleEntry == null) {
            return null;
        }
        if (Record.isNone(flavor)) {
            return indexedRuleEntry.primary;
        }
        // The flavor's index must lie within the kinds list captured at construction, otherwise
        // array access throws.
        return indexedRuleEntry.primaryByKey[flavor.getIndex()];
    }

    @Override
    public CashFlow findSecondary(ModuleNode node, CatalogItemBase catalogOption, CatalogKey transferActivity, Record flavor) {
        IndexedRuleEntry indexedRuleEntry = this.table.get(node, catalogOption, transferActivity);
        if (indexedRuleEntry == null) {
            return null;
        }
        if (Record.isNone(flavor)) {
            return indexedRuleEntry.secondary;
        }
        return indexedRuleEntry.secondaryByKey[flavor.getIndex()];
    }

    @Override
    public Quantity findTertiary(ModuleNode node, CatalogItemBase catalogOption, CatalogKey transferActivity, Record flavor) {
        IndexedRuleEntry indexedRuleEntry = this.table.get(node, catalogOption, transferActivity);
        if (indexedRuleEntry == null) {
            return null;
        }
        if (Record.isNone(flavor)) {
            return indexedRuleEntry.tertiary;
        }
        return indexedRuleEntry.tertiaryByKey[flavor.getIndex()];
    }

    /**
     * Give IndexedRuleEntry access to the private kind list and its size.
     */
    static /* synthetic */ int getKindCount(IndexedRuleLookup lookup) {
        return lookup.kindCount;
    }

    static /* synthetic */ List getKinds(IndexedRuleLookup lookup) {
        return lookup.kinds;
    }
}
