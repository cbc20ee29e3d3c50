/*
 * Scores how well a RuleSelector fits one ChartErrors entry. It returns -1 as soon as any selector
 * filter rejects the entry; otherwise it returns a positive weight that starts at 0.5. A non-empty
 * selector range requires the chart's threat entry to apply, and then doubles the weight. A range
 * spec then divides the weight by an amount taken from the chart's cash-flow percentage. The
 * Ranker flag, read once at the start, also decides which branches return early.
 */
package app.tree;

class ChanceCalculator {

    static double chanceFor(RuleSelector selector, ChartErrors chart) {
        double weight = 0.5;
        int f = Ranker.getFlag();

        ModuleNode module = chart.getModule();
        CatalogKey key = chart.getCatalogKey();

        // Every filter check must pass, and the first one that fails returns -1 before the weight
        // is touched.
        if (!selector.matchesFlags(chart.getNodeGroup())) return -1;
        if (!selector.matchesExcludedClassNames(chart.getNodeGroup()))
            return -1;
        if (!selector.matchesAncestorNames(module))
            return -1;
        if (!selector.matchesScope(key)) return -1;

        if (!selector.matchesFlags(chart.getNodeGroup())) return -1;
        if (!selector.matchesSources(module)) return -1;
        if (!selector.matchesExcludedScopes(module)) return -1;

        RuleSet range = selector.getRange();
        if (range != null && !range.isEmpty()) {
            if (chart.getThreatEntry() == null) return -1;
            if (!chart.getThreatEntry().appliesTo(range)) return -1;
            // With a matching range the weight becomes 1.0, but -1 is returned instead when the
            // Ranker flag is nonzero.
            weight *= 2;
            if (f != 0) return -1;
        }

        if (selector.getRangeSpec() != null && chart.getCashFlow() != null) {
            CashFlow fee = chart.getCashFlow();
            // The percent is scaled to a fraction, so 25 becomes 0.25 before the range spec maps
            // it to a signed value.
            double fraction = fee.getPercent() / 100;
            double value = selector.getRangeSpec().apply(fraction);
            if (value < 0) {
                // A negative value divides by 2 plus its size: weight 0.5 with value -1 gives 0.5
                // / 3, about 0.167. A positive value 0.5 on weight 1.0 gives 1.0 / 2.5 = 0.4.
                weight /= (2 - value);
                if (f == 0) return weight;
            }
            if (value > 0) {
                weight /= (2 + value);
            }
        }

        return weight;
    }

}
