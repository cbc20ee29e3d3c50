package app.tree;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The nodes of a catalogue that a node group's rules are evaluated over: those the group
 * gives access to, and among the nodes that refer to an item of the tree, those whose item
 * the group's view of the tree shows.
 */
public class EntryView {

    private final NodeGroup ruleType;
    private final Catalog config;
    private final NodeTree tree;
    private ColumnSet2 columns;
    /**
     * Caches accepts per node; configure and reset clear it.
     */
    private final Map<Node, Boolean> accepted = new HashMap<>();

    private EntryView(NodeGroup ruleType, Catalog config, NodeTree tree) {
        this.ruleType = ruleType;
        this.config = config;
        this.tree = tree;
    }

    public static EntryView create(NodeGroup ruleType, Catalog config) {
        return new EntryView(ruleType, config, null);
    }

    public static EntryView create(NodeGroup ruleType, Catalog config, NodeTree tree) {
        return new EntryView(ruleType, config, tree);
    }

    /** The view of the tree items that goes with the view. */
    public static ColumnSet2 asColumns(EntryView view) {
        // Built on first use; a view with no tree of its own uses the default catalogue.
        if (view.columns == null) {
            NodeTree tree = view.tree == null ? ResourceHub.getDefaultCatalog() : view.tree;
            view.columns = ColumnSet2.create(view.ruleType, tree);
        }
        return view.columns;
    }

    public NodeGroup getRuleType() {
        return ruleType;
    }

    public Catalog getConfig() {
        return config;
    }

    public Workspace getOwner() {
        // The catalogue's owner wins; the group's owner serves only when the catalogue has none.
        return config.getOwner() == null ? ruleType.getOwner() : config.getOwner();
    }

    /** The decisions of the group, which say which nodes it leaves out. */
    public Assignment getDecisions() {
        return ruleType.getDefaultFunction();
    }

    public boolean accepts(Node node) {
        if (node == null) {
            return false;
        }
        // Each node is worked out once until the cache is cleared, so changes to the group or the
        // catalogue need reset.
        return accepted.computeIfAbsent(node, this::computeAccepts);
    }

    private boolean computeAccepts(Node node) {
        // A NO decision excludes the node before the tree view is consulted.
        if (getDecisions().decide(node) == Decision.NO) {
            return false;
        }
        TreeItem2 branch = node.getBranch();
        // A node tied to no tree item is accepted once the decision lets it through.
        return branch == null || asColumns(this).accepts(branch);
    }

    /** Narrows the view of the tree items to the chosen items (none: all), as the tree report writer asks. */
    public void configure(Set<?> chosen) {
        asColumns(this).configure(chosen);
        // Earlier answers were worked out against the wider view, so they are dropped.
        accepted.clear();
    }

    /** Forgets what was worked out, after the group or the catalogue changed. */
    public void reset() {
        accepted.clear();
        if (columns != null) {
            columns.reset();
        }
    }
}
