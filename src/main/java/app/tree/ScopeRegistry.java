package app.tree;

import java.util.HashMap;
import java.util.Map;

/**
 * The bounds of the plan nodes of one category: those a project file saved (see {@link PlanNode#load}) and those of
 * the nodes made so far. A plan node that is made again for the same path, as when the plan is worked out anew, gets
 * the bounds of its earlier self, else the saved ones.
 */
public class ScopeRegistry {
    private final Map<String, ExprScope> saved = new HashMap<>();
    private final Map<String, PlanNode> nodes = new HashMap<>();

    /** Takes a saved chain of scopes: the first names the plan's source and its root stage, each next one a step. */
    public void add(ExprScope world) {
        // Paths here must be formed as pathOf forms them, or saved bounds never reach a node.
        String path = world.getName() + "/" + world.getAlias();
        saved.put(path, world);
        for (ExprScope step = world.getParent(); step != null; step = step.getParent()) {
            // Each step adds alias=source; example: root path p/r, then p/r/a=s for a step with
            // alias a and source s.
            path = path + "/" + step.getAlias() + "=" + step.getSource();
            saved.put(path, step);
        }
    }

    public void add(PlanNode node) {
        String path = pathOf(node);
        // Remembers the node under its path, replacing any earlier node there.
        PlanNode earlier = nodes.put(path, node);
        for (Record record : node.getStage().schematic.getBuffers().getItems()) {
            // An earlier node's bounds win over saved ones; only a path not built before reads the
            // file's values.
            if (earlier != null) {
                node.putLowerBound(record, earlier.getLowerBound(record));
                node.putUpperBound(record, earlier.getUpperBound(record));
                node.putFixedValue(record, earlier.getFixedValue(record));
            } else if (saved.containsKey(path)) {
                ExprScope scope = saved.get(path);
                node.putLowerBound(record, scope.getLValue(record));
                node.putUpperBound(record, scope.getQValue(record));
                node.putFixedValue(record, scope.getVValue(record));
            }
        }
    }

    private static String pathOf(PlanNode node) {
        PlanNode parent = node.getParent();
        if (parent == null) {
            return node.getSource().getPrimaryName() + "/" + node.getStage().getDisplayName(false);
        }
        // Each level adds the stage's display name and the node's key, the same form that
        // add(ExprScope) builds.
        return pathOf(parent) + "/" + node.getStage().getDisplayName(false) + "=" + node.getKey().getKey();
    }
}
