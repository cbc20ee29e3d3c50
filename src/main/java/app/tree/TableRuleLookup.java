/*
 * Builds a RuleEntry for each candidate Item from the workspace printer, keyed only by module and
 * category, so the CatalogKey argument does not change any result. Per-kind values come from the
 * entry's map, and a flavor that was not among the kinds at construction causes a
 * NullPointerException.
 */
package app.tree;

import java.util.List;

public class TableRuleLookup
implements RuleLookup {
    private final DualKeyMap<ModuleNode, CatalogItemBase, RuleEntry> entries = new DualKeyMap();
    private final List<Record> kinds;

    TableRuleLookup(Workspace workspace) {
        // Assigned before the loop because each RuleEntry constructor reads the kinds through
        // getKinds.
        this.kinds = workspace.getBuffers().getAllItems();
        boolean bl = LayerLookup.isReady();
        for (Item pageStandoff : workspace.getPrinter().getCandidates()) {
            this.entries.put(pageStandoff.getModule(), pageStandoff.getCategory(), new RuleEntry(this, pageStandoff));
            if (!bl) break;
        }
    }

    @Override
    public Quantity findPrimary(ModuleNode node, CatalogItemBase catalogOption, CatalogKey transferActivity, Record flavor) {
        RuleEntry ruleEntry = this.entries.get(node, catalogOption);
        if (ruleEntry == null) {
            return null;
        }
        if (Record.isNone(flavor)) {
            return ruleEntry.primary;
        }
        return ruleEntry.getRule(flavor);
    }

    @Override
    public CashFlow findSecondary(ModuleNode node, CatalogItemBase catalogOption, CatalogKey transferActivity, Record flavor) {
        RuleEntry ruleEntry = this.entries.get(node, catalogOption);
        if (ruleEntry == null) {
            return null;
        }
        if (Record.isNone(flavor)) {
            return ruleEntry.secondary;
        }
        // byKind.get returns null for a flavor outside the captured kinds, and reading
        // config.secondary then throws.
        Entry2 config = ruleEntry.byKind.get(flavor);
        return config.secondary;
    }

    @Override
    public Quantity findTertiary(ModuleNode node, CatalogItemBase catalogOption, CatalogKey transferActivity, Record flavor) {
        RuleEntry ruleEntry = this.entries.get(node, catalogOption);
        if (ruleEntry == null) {
            return null;
        }
        if (Record.isNone(flavor)) {
            return ruleEntry.tertiary;
        }
        Entry2 config = ruleEntry.byKind.get(flavor);
        return config.tertiary;
    }

    /**
     * Gives RuleEntry access to the private kind list while it is being constructed.
     */
    static /* synthetic */ List getKinds(TableRuleLookup tableRuleLookup) {
        return tableRuleLookup.kinds;
    }
}
