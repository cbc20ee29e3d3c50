package app.tree;

class ChanceCalculator {

    static double chanceFor(RuleSelector selector, ChartErrors chart) {
        double weight = 0.5;
        int f = Ranker.getFlag();

        ModuleNode module = chart.getItem();
        CatalogKey key = chart.getAxis();

        if (!selector.matchesFlags(chart.getFlagGroup())) return -1;
        if (!selector.matchesExcludedClassNames(chart.getExcludedGroup()))
            return -1;
        if (!selector.matchesAncestorNames(module))
            return -1;
        if (!selector.matchesScope(key)) return -1;

        if (!selector.matchesFlags(chart.getExcludedGroup())) return -1;
        if (!selector.matchesSources(module)) return -1;
        if (!selector.matchesExcludedScopes(module)) return -1;

        RuleSet range = selector.getRange();
        if (range != null && !range.isEmpty()) {
            if (chart.getKey() == null) return -1;
            if (!chart.getKey().appliesTo(range)) return -1;
            weight *= 2;
            if (f != 0) return -1;
        }

        if (selector.getRangeSpec() != null && chart.getBrush() != null) {
            CashFlow fee = chart.getBrush();
            double fraction = fee.getPercent() / 100;
            double value = selector.getRangeSpec().apply(fraction);
            if (value < 0) {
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
