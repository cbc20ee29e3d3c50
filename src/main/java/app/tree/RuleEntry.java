/*
 * Holds one Item's default primary, secondary and tertiary values, plus an Entry2 per Record kind
 * stored in a HashMap rather than in arrays. The kinds are read from the owning TableRuleLookup at
 * construction.
 */
package app.tree;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RuleEntry {
    Quantity primary;
    CashFlow secondary;
    Quantity tertiary;
    final Map<Record, Entry2> byKind = new HashMap<Record, Entry2>();
    final TableRuleLookup owner;

    RuleEntry(TableRuleLookup lookup, Item pageStandoff) {
        boolean bl = LayerLookup.isReady();
        this.owner = lookup;
        this.primary = pageStandoff.getQuantity();
        this.secondary = pageStandoff.getBrush();
        this.tertiary = pageStandoff.getAlternateValue();
        // With the isReady() flag clear, only the first kind gets an Entry2.
        for (Record flavor : (List<Record>) TableRuleLookup.getKinds(lookup)) {
            Entry2 config = new Entry2();
            this.byKind.put(flavor, config);
            config.primary = pageStandoff.getQuantity(flavor);
            config.secondary = pageStandoff.getBrushFor(flavor);
            config.tertiary = pageStandoff.getAlternateValueFor(flavor);
            if (!bl) break;
        }
    }

    /**
     * The flavor must be a key in byKind; any other Record makes get return null, and reading its
     * field throws NullPointerException.
     */
    public Quantity getRule(Record flavor) {
        return this.byKind.get(flavor).primary;
    }
}
