package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The items of a route table ranked for a record (see RouteBuilder): each item of the walk's tree whose attributes
 * are all among those given, by its weight for the record, highest first. An item's score is its weight as a
 * percentage of the highest weight; items of no weight are left out.
 */
class CandidateRanker {
    private final List<TreeItem2> ranked = new ArrayList<>();
    private final Map<TreeItem2, Double> weights = new HashMap<>();
    private double highest;

    CandidateRanker(NodeVisitor walk, Record record, Set<ItemAttribute> attributes) {
        for (TreeItem2 item : walk.getContext().getTree().getAllNodes()) {
            Collection<ItemAttribute> flags = item.getLayout() == null ? null : item.getLayout().getFlags();
            // Items without a layout or flags are always candidates; the others need every one of
            // their flags among the given attributes.
            if (flags != null && !attributes.containsAll(flags)) {
                continue;
            }
            double weight = walk.weightOf(item, record);
            // Zero and negative weights are left out, so highest is positive whenever any item is
            // ranked.
            if (weight > 0.0) {
                weights.put(item, weight);
                ranked.add(item);
                highest = Math.max(highest, weight);
            }
        }
        // Highest weight first; List.sort is stable, so equal weights keep the tree's order.
        ranked.sort((a, b) -> Double.compare(weights.get(b), weights.get(a)));
    }

    List<TreeItem2> getTopCandidates() {
        return ranked;
    }

    double getNormalizedScore(TreeItem2 item) {
        Double weight = weights.get(item);
        // A weight of 3 against a highest of 4 scores 75; an item that was not ranked scores 0.
        return weight == null ? 0.0 : 100.0 * weight / highest;
    }
}
