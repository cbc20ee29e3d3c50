package app.tree;

import java.util.List;

class PairRuleEntry {
    Quantity primary;
    CashFlow secondary;
    Quantity tertiary;
    Quantity[] primaryByKey;
    CashFlow[] secondaryByKey;
    Quantity[] tertiaryByKey;
    final PairTableRuleLookup owner;

    PairRuleEntry(PairTableRuleLookup lookup, Item connectorDescriptor) {
        this.owner = lookup;
        boolean bl = LayerLookup.isReady();
        this.primary = connectorDescriptor.getPrimary();
        this.secondary = connectorDescriptor.getSecondary((Record)null);
        this.tertiary = connectorDescriptor.getTertiary((Record)null);
        this.primaryByKey = new Quantity[PairTableRuleLookup.getKindCount(lookup)];
        this.secondaryByKey = new CashFlow[PairTableRuleLookup.getKindCount(lookup)];
        this.tertiaryByKey = new Quantity[PairTableRuleLookup.getKindCount(lookup)];
        for (Record flavor : (List<Record>) PairTableRuleLookup.getKinds(lookup)) {
            this.primaryByKey[flavor.getIndex()] = connectorDescriptor.getPrimary(flavor);
            this.secondaryByKey[flavor.getIndex()] = connectorDescriptor.getSecondary(flavor);
            this.tertiaryByKey[flavor.getIndex()] = connectorDescriptor.getTertiary(flavor);
            if (!bl) break;
        }
    }
}
