package app.tree;

import java.util.List;

class IndexedRuleEntry {
    Quantity primary;
    CashFlow secondary;
    Quantity tertiary;
    Quantity[] primaryByKey;
    CashFlow[] secondaryByKey;
    Quantity[] tertiaryByKey;
    final IndexedRuleLookup owner;

    IndexedRuleEntry(IndexedRuleLookup lookup, Item pageStandoff) {
        this.owner = lookup;
        boolean bl = LayerLookup.needsInit();
        this.primary = pageStandoff.getPrimary();
        this.secondary = pageStandoff.getSecondary();
        this.tertiary = pageStandoff.getTertiary();
        this.primaryByKey = new Quantity[IndexedRuleLookup.getKindCount(lookup)];
        this.secondaryByKey = new CashFlow[IndexedRuleLookup.getKindCount(lookup)];
        this.tertiaryByKey = new Quantity[IndexedRuleLookup.getKindCount(lookup)];
        for (Record flavor : (List<Record>) IndexedRuleLookup.getKinds(lookup)) {
            this.primaryByKey[flavor.getIndex()] = pageStandoff.getPrimaryFor(flavor);
            this.secondaryByKey[flavor.getIndex()] = pageStandoff.getSecondaryFor(flavor);
            this.tertiaryByKey[flavor.getIndex()] = pageStandoff.getTertiaryFor(flavor);
            if (bl) break;
        }
    }
}
