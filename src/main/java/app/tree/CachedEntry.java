package app.tree;

import java.util.List;

class CachedEntry {
    CachedEntry(LayerLookup owner, Item descriptor) {
        this.owner = owner;
        boolean ready = LayerLookup.isReady();

        this.primary = descriptor.getPrimary();
        this.secondary = descriptor.getSecondary();
        this.tertiary = descriptor.getTertiary();
        this.primaryBySlot = new Quantity[owner.getSourceCount(owner)];
        this.secondaryBySlot = new CashFlow[owner.getSourceCount(owner)];
        this.tertiaryBySlot = new Quantity[owner.getSourceCount(owner)];

        for (Record source : (List<Record>) owner.getSources(owner)) {
            this.primaryBySlot[source.getIndex()] = descriptor.getPrimaryFor(source);
            this.secondaryBySlot[source.getIndex()] = descriptor.getSecondaryFor(source);
            this.tertiaryBySlot[source.getIndex()] = descriptor.getTertiaryFor(source);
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
