package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The solver of a project asked for two modules and two market dimensions at once: each answer combines the
 * solver's answers for the modules and dimensions given (all of them where none is given). It also hands out the
 * valuations and descriptors among its candidates.
 */
class MultiScoreSource extends CandidateSolver {

    MultiScoreSource(Workspace context) {
        super(context);
    }

    /** Brings the values of the valuations up to date. */
    void refresh() {
        for (Valuation valuation : getValuations()) {
            valuation.refreshValues();
        }
    }

    /**
     * A new list on each call, so callers may change it without touching the candidates.
     */
    Collection<Valuation> getValuations() {
        List<Valuation> valuations = new ArrayList<>();
        for (Item candidate : getCandidates()) {
            if (candidate instanceof Valuation) {
                valuations.add((Valuation) candidate);
            }
        }
        return valuations;
    }

    /**
     * A new list on each call that holds every non-null candidate.
     */
    List<Item> getDescriptors() {
        List<Item> descriptors = new ArrayList<>();
        for (Item candidate : getCandidates()) {
            if (candidate instanceof Item) {
                descriptors.add((Item) candidate);
            }
        }
        return descriptors;
    }

    /** The largest value of the modules over the dimensions. */
    Quantity evaluateValue(Record data, ModuleNode node, ModuleNode other, ThreatEntry set, CatalogKey dim,
            CatalogKey secondDim) {
        // Starts from zero, so with no larger answer the result is zero.
        Quantity value = Quantity.zero();
        for (ModuleNode module : modules(node, other)) {
            for (CatalogKey key : dims(dim, secondDim)) {
                // One answer for each module and dimension pair: two modules and two dimensions
                // make four evaluations.
                value = Quantity.max(getContext(), value, evaluate(data, module, set, key));
            }
        }
        return value;
    }

    /** The sum of the values of the modules over the dimensions. */
    Quantity sum(Record data, ModuleNode node, ModuleNode other, ThreatEntry set, CatalogKey dim, CatalogKey secondDim) {
        // Answers are summed as doubles. A missing answer counts as 0.
        double total = 0;
        for (ModuleNode module : modules(node, other)) {
            for (CatalogKey key : dims(dim, secondDim)) {
                total += Quantity.valueOrZero(evaluateSum(data, module, set, key));
            }
        }
        return Quantity.fromDouble(getContext(), total);
    }

    /** The cash flows of the modules over the dimensions, combined. */
    CashFlow evaluateFlow(Record data, ModuleNode node, ModuleNode other, ThreatEntry set, CatalogKey dim,
            CatalogKey secondDim) {
        // Stays null until the first combine. Every module and dimension pair is folded in.
        CashFlow flow = null;
        for (ModuleNode module : modules(node, other)) {
            for (CatalogKey key : dims(dim, secondDim)) {
                flow = CashFlow.combine(flow, getBounds(data, module, set, key));
            }
        }
        return flow;
    }

    /** The largest value of the modules for the threat, over all dimensions. */
    Quantity evaluateValue(Record data, ModuleNode node, ModuleNode other, ThreatEntry set) {
        return evaluateValue(data, node, other, set, null, null);
    }

    /** The cash flows of the modules for the threat, over all dimensions. */
    CashFlow evaluateFlow(Record data, ModuleNode node, ModuleNode other, ThreatEntry set) {
        return evaluateFlow(data, node, other, set, null, null);
    }

    /** The value of the whole project in the dimension (all of them for null). */
    Quantity getValue(Record data, CatalogKey dim) {
        // A null node with no other makes one pass with a null module, which stands for the whole
        // project.
        return evaluateValue(data, null, null, null, dim, null);
    }

    /** The value of the modules in the dimension (all of them for null). */
    Quantity getItemValue(Record data, ModuleNode node, ModuleNode other, CatalogKey dim) {
        return evaluateValue(data, node, other, null, dim, null);
    }

    Adjustment getAdjustment(Record data, CatalogKey dim) {
        return adjustmentOf(getValue(data, dim));
    }

    Adjustment getItemAdjustment(Record data, ModuleNode node, ModuleNode other, CatalogKey dim) {
        return adjustmentOf(getItemValue(data, node, other, dim));
    }

    /** The first level of the project's scale that the value reaches, or null. */
    private Adjustment adjustmentOf(Quantity value) {
        // The result may be null when the value's rank reaches no level of the scale.
        return getContext().getStats().findAtLeast(value.getRank());
    }

    /** The candidate that rates the module for the threat, or null; the parent is the module it is reached from. */
    Item getRelation(ModuleNode parent, ModuleNode node, ThreatEntry key) {
        for (Item candidate : getCandidates()) {
            // Module and key are matched by identity, not equals. The first matching candidate
            // wins.
            if (candidate.getModule() == node && candidate.getKey() == key) {
                return candidate;
            }
        }
        return null;
    }

    private static List<ModuleNode> modules(ModuleNode node, ModuleNode other) {
        // Without another module the list holds only node, even when node is null, so the loops
        // still run once.
        return other == null ? Arrays.asList(node) : Arrays.asList(node, other);
    }

    /** The dimensions given; null, for all of them, where none is given. */
    private static List<CatalogKey> dims(CatalogKey dim, CatalogKey secondDim) {
        List<CatalogKey> dims = new ArrayList<>();
        if (dim != null) {
            dims.add(dim);
        }
        // A second dimension equal to the first is asked only once: dims(a, a) gives [a].
        if (secondDim != null && secondDim != dim) {
            dims.add(secondDim);
        }
        if (dims.isEmpty()) {
            // A single null entry makes the loops run once, asking for all dimensions.
            dims.add(null);
        }
        return dims;
    }
}
