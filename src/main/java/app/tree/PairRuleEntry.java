/*
 * Holds one Valuation's values, captured at construction. The defaults come from getPresentValue()
 * and the null-record forms of getCashFlowFor and getAlternateValueFor, while per-kind values sit
 * in arrays indexed by Record.getIndex() and sized to the owner's kind count.
 */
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

    PairRuleEntry(PairTableRuleLookup lookup, Valuation connectorDescriptor) {
        this.owner = lookup;
        boolean bl = LayerLookup.isReady();
        this.primary = connectorDescriptor.getPresentValue();
        this.secondary = connectorDescriptor.getCashFlowFor((Record)null);
        this.tertiary = connectorDescriptor.getAlternateValueFor((Record)null);
        this.primaryByKey = new Quantity[PairTableRuleLookup.getKindCount(lookup)];
        this.secondaryByKey = new CashFlow[PairTableRuleLookup.getKindCount(lookup)];
        this.tertiaryByKey = new Quantity[PairTableRuleLookup.getKindCount(lookup)];
        // With the isReady() flag clear, only the first kind is filled and the other slots stay
        // null.
        for (Record flavor : (List<Record>) PairTableRuleLookup.getKinds(lookup)) {
            this.primaryByKey[flavor.getIndex()] = connectorDescriptor.getPresentValueFor(flavor);
            this.secondaryByKey[flavor.getIndex()] = connectorDescriptor.getCashFlowFor(flavor);
            this.tertiaryByKey[flavor.getIndex()] = connectorDescriptor.getAlternateValueFor(flavor);
            if (!bl) break;
        }
    }
}
