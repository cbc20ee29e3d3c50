package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The entries of a rule's catalogue ranked for a record (see RouteBuilder, ScoreListRenderer): the entries the rule
 * applies to, by their score for the record, highest first. An entry's score is a percentage of the highest score.
 */
class Scorer {
    private final Map<Node, Double> scores = new HashMap<>();
    private final Node[] results;
    private double highest;

    Scorer(CachingRule rule, Record record) {
        List<Node> entries = new ArrayList<>();
        for (Node entry : rule.getSourceSet().getFlatItems()) {
            if (!rule.isApplicable(entry)) {
                continue;
            }
            double score = entry.findMatch(rule, record).getScore();
            // Entries scoring zero or less are left out of the results and score 0 in scoreOf.
            if (score > 0.0) {
                scores.put(entry, score);
                entries.add(entry);
                highest = Math.max(highest, score);
            }
        }
        // Highest score first; List.sort is stable, so equal scores keep catalogue order.
        entries.sort((a, b) -> Double.compare(scores.get(b), scores.get(a)));
        results = entries.toArray(new Node[0]);
    }

    Node[] getResults() {
        return results;
    }

    double scoreOf(Node entry) {
        Double score = scores.get(entry);
        // Example: scores 4 and 2 give 100 and 50; with no scored entry the map is empty and
        // nothing is divided.
        return score == null ? 0.0 : 100.0 * score / highest;
    }
}
