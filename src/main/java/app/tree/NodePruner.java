package app.tree;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Which items of a tree a tree report takes (see TreeReportWriter2, TreeReportBuilder): the tree items of the
 * catalogue entries that the command selects (a NodeSelector over the catalogue picked for it), the items below
 * them, and the tree items the command names; how deep the tree is shown when the command gives no depth; how
 * the cells are written and which records bound the comparison.
 */
class NodePruner {
    private final ActionContext context;
    private final Attributes settings;
    private final Set<Node> entries;

    NodePruner(ActionContext context, Attributes settings) {
        this.context = context;
        this.settings = settings;
        // The selection is taken once here, so later catalogue changes are not seen.
        this.entries = new NodeSelector(context, settings).getNodes();
    }

    /** Whether the command selects the entry. */
    boolean selects(Node entry) {
        return entries.contains(entry);
    }

    /** The items of the tree that stand for the selected entries. */
    Set<TreeItem2> prune(NodeTree tree) {
        List<TreeItem2> all = tree.getAllNodes();
        // Keeps the selector's order and holds each item once.
        Set<TreeItem2> items = new LinkedHashSet<>();
        for (Node entry : entries) {
            TreeItem2 item = entry.getBranch();
            // Entries without a tree item, or with an item not in this tree, are skipped.
            if (item != null && all.contains(item)) {
                items.add(item);
            }
        }
        return items;
    }

    /** The items that stand for the selected entries and every item below them. */
    Set<TreeItem2> pruneExtra(NodeTree tree) {
        Set<TreeItem2> items = new LinkedHashSet<>();
        for (TreeItem2 root : prune(tree)) {
            addBelow(items, root);
        }
        return items;
    }

    private static void addBelow(Set<TreeItem2> items, TreeItem2 item) {
        // add returns false for an item already taken, so an overlapping subtree is walked only
        // once.
        if (items.add(item)) {
            for (TreeItem2 child : item.getChildren()) {
                addBelow(items, child);
            }
        }
    }

    /** The tree items the command names. */
    Set<TreeItem2> seeds() {
        List<TreeItem2> named = context.getPinnedNodes();
        // A fresh set each call, so pruneSeeds can narrow it without changing the named list.
        return named == null ? new LinkedHashSet<>() : new LinkedHashSet<>(named);
    }

    /** The tree items the command names that are in the tree. */
    Set<TreeItem2> pruneSeeds(NodeTree tree) {
        Set<TreeItem2> items = seeds();
        items.retainAll(tree.getAllNodes());
        return items;
    }

    /** Down to the deepest item that stands for a selected entry; -1 (no limit) when none is selected. */
    int fallbackDepth() {
        int depth = -1;
        for (Node entry : entries) {
            TreeItem2 item = entry.getBranch();
            int level = 0;
            // Counts the item itself, so a top item gives 1 and an entry without an item gives 0.
            for (TreeItem2 up = item; up != null; up = up.getParentNode()) {
                level++;
            }
            // Items at levels 2 and 4 give 4. No entries leave -1.
            depth = Math.max(depth, level);
        }
        return depth;
    }

    /** 1 when the command names records to sort by, else 0. */
    int sortMode() {
        // Any non-null list of sort keys gives 1, even an empty one.
        return context.getSortKeys() == null ? 0 : 1;
    }

    /** How cells are written: in the export mode of the workspace's settings. */
    Aggregator formatter() {
        Workspace workspace = context.getWorkspace();
        // Without a workspace, cells are written as MATURITY.
        return workspace == null ? Aggregator.MATURITY
                : Aggregator.forContext(workspace.getPreferencesEditor().getExportContext());
    }

    boolean optionEnabled(String name, boolean byDefault) {
        return settings.getBooleanAttr(name, byDefault);
    }

    /** The records the report compares between, or null. */
    Bounds bounds() {
        return context.getDefaultColors();
    }
}
