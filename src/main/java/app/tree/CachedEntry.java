/*
 * Snapshots one valuation for its LayerLookup: the overall present value, cash flow and alternate
 * value, plus the same three figures per source, stored in arrays sized by the owner's source
 * count and indexed by each source's own index. The owner answers its find methods from these
 * fields.
 */
package app.tree;

import java.util.List;

class CachedEntry {
    CachedEntry(LayerLookup owner, Valuation descriptor) {
        this.owner = owner;
        boolean ready = LayerLookup.isReady();

        this.primary = descriptor.getPresentValue();
        this.secondary = descriptor.getCashFlow();
        this.tertiary = descriptor.getAlternateValue();
        this.primaryBySlot = new Quantity[owner.getSourceCount(owner)];
        this.secondaryBySlot = new CashFlow[owner.getSourceCount(owner)];
        this.tertiaryBySlot = new Quantity[owner.getSourceCount(owner)];

        for (Record source : (List<Record>) owner.getSources(owner)) {
            this.primaryBySlot[source.getIndex()] = descriptor.getPresentValueFor(source);
            this.secondaryBySlot[source.getIndex()] = descriptor.getCashFlowFor(source);
            this.tertiaryBySlot[source.getIndex()] = descriptor.getAlternateValueFor(source);
            // When the lookup is not ready, only the first source is stored and every later slot
            // stays null.
            if (!ready) {
                break;
            }
        }
    }


    Quantity primary;
    CashFlow secondary;
    Quantity tertiary;
    Quantity primaryBySlot[];
    CashFlow secondaryBySlot[];
    Quantity tertiaryBySlot[];
    final LayerLookup owner;
}
