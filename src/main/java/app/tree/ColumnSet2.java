package app.tree;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The items of a node tree that a view of a node group shows: those the group gives access
 * to, narrowed to the chosen items (and what lies below them) when any are chosen.
 */
public class ColumnSet2 {

    private final NodeGroup scope;
    private final NodeTree tree;
    private final Set<Object> columns = new HashSet<>();
    /**
     * Answers are cached per item. They go stale unless reset runs after the group, the tree or
     * the chosen items change.
     */
    private final Map<TreeItem2, Boolean> accepted = new HashMap<>();

    ColumnSet2(NodeGroup scope, NodeTree tree) {
        this.scope = scope;
        this.tree = tree;
    }

    public static ColumnSet2 create(NodeGroup scope, NodeTree tree) {
        return new ColumnSet2(scope, tree);
    }

    public NodeGroup getScope() {
        return scope;
    }

    public Workspace getProject() {
        return scope.getOwner();
    }

    public NodeTree getTree() {
        return tree;
    }

    /** Narrows the view to the chosen items, given as items or by their names; none shows all. */
    public void setColumns(Set<?> chosen) {
        columns.clear();
        if (chosen != null) {
            columns.addAll(chosen);
        }
        reset();
    }

    /** Narrows the view to the chosen items, by the name that the report generator gives it. */
    public void configure(Set<?> chosen) {
        setColumns(chosen);
    }

    public boolean accepts(TreeItem2 item) {
        if (item == null) {
            return false;
        }
        // A null item is never accepted and never put in the cache.
        return accepted.computeIfAbsent(item, this::computeAccepts);
    }

    private boolean computeAccepts(TreeItem2 item) {
        // Without a tree, every item passes this check.
        if (tree != null && !tree.getAllNodes().contains(item)) {
            return false;
        }
        if (!scope.isAccessibleMethod(item)) {
            return false;
        }
        if (columns.isEmpty()) {
            return true;
        }
        // An item is taken when it or any item above it is chosen, either as itself or by its key.
        // Choosing a parent therefore takes in everything below it.
        for (TreeItem2 each = item; each != null; each = each.getParentNode()) {
            if (columns.contains(each) || columns.contains(each.getKey())) {
                return true;
            }
        }
        return false;
    }

    /** Forgets what was worked out, after the group or the tree changed. */
    public void reset() {
        accepted.clear();
    }

    /** The items chosen, or their names; none when the view shows all. */
    public Set<Object> getColumns() {
        // Callers get a copy, so they can't change the choice without the cache being reset.
        return new HashSet<>(columns);
    }
}
