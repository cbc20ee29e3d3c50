/*
 * Holds one Item's three values, captured at construction: a default primary, secondary and
 * tertiary value, plus one of each per Record kind in arrays indexed by Record.getIndex(). The
 * arrays are sized to the owning lookup's kind count, so every kind's index must be below that
 * count.
 */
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
        this.primary = pageStandoff.getQuantity();
        this.secondary = pageStandoff.getBrush();
        this.tertiary = pageStandoff.getAlternateValue();
        this.primaryByKey = new Quantity[IndexedRuleLookup.getKindCount(lookup)];
        this.secondaryByKey = new CashFlow[IndexedRuleLookup.getKindCount(lookup)];
        this.tertiaryByKey = new Quantity[IndexedRuleLookup.getKindCount(lookup)];
        // The kinds list comes from the owner, so the owner's kinds and kindCount must already be
        // set when this constructor runs. With the needsInit() flag set, only the first kind is
        // filled and later slots stay null.
        for (Record flavor : (List<Record>) IndexedRuleLookup.getKinds(lookup)) {
            this.primaryByKey[flavor.getIndex()] = pageStandoff.getQuantity(flavor);
            this.secondaryByKey[flavor.getIndex()] = pageStandoff.getBrushFor(flavor);
            this.tertiaryByKey[flavor.getIndex()] = pageStandoff.getAlternateValueFor(flavor);
            if (bl) break;
        }
    }
}
