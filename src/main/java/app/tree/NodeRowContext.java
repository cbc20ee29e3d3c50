package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Which rows of a tree a tree report shows for one group (see TreeReportWriter2). Without roots, every item down
 * to the depth limit (the fallback depth when the command gives none); with roots, the roots, the items above them
 * and the items below them down to the limit (all of them when expanded, none when compact). With annotations,
 * only the items that carry one of the tags in the group, or have such an item below them.
 */
class NodeRowContext {
    private final NodeGroup group;
    private final Set<TreeItem2> roots = new HashSet<>();
    private List<Tag> annotations = new ArrayList<>();
    private List<Record> rowNames = new ArrayList<>();
    private int sortMode;
    private int depthLimit = -1;
    private int fallbackDepth = -1;
    private boolean expanded;
    private boolean compact;

    NodeRowContext(NodeGroup group) {
        this.group = group;
    }

    /** The group the rows are shown for. */
    NodeGroup getRoots() {
        return group;
    }

    void setAnnotations(List<Tag> tags) {
        // Null or empty means no tag filter.
        annotations = tags == null ? new ArrayList<>() : tags;
    }

    /** Adds roots; none for null. */
    void setRoots(Set<TreeItem2> items) {
        // Roots only accumulate. This call and the next two add to the set and never clear it.
        addAll(items);
    }

    void setExtraRoots(Set<TreeItem2> items) {
        addAll(items);
    }

    void addRoots(List<TreeItem2> items) {
        addAll(items);
    }

    private void addAll(Collection<TreeItem2> items) {
        if (items != null) {
            roots.addAll(items);
        }
    }

    /** The records the rows are sorted by. */
    void setRowNames(List<Record> records) {
        rowNames = records;
    }

    void setSortMode(int mode) {
        sortMode = mode;
    }

    void setDepthLimit(int depth) {
        depthLimit = depth;
    }

    void setFallbackDepth(int depth) {
        fallbackDepth = depth;
    }

    void expandAll() {
        expanded = true;
    }

    void compact() {
        compact = true;
    }

    /** Whether the item is shown. */
    boolean setRootSet(TreeItem2 item) {
        // The tag filter comes first: an item with no tag in the group, itself or below, is hidden
        // even when it is a root.
        if (!annotations.isEmpty() && !isAnnotated(item)) {
            return false;
        }
        // A positive depth limit wins over the fallback. A limit of 0 or less means no limit.
        int limit = depthLimit > 0 ? depthLimit : fallbackDepth;
        if (roots.isEmpty()) {
            // depthOf gives the top item 0, so a limit of 2 shows depths 0 to 2.
            return expanded || limit <= 0 || depthOf(item) <= limit;
        }
        // The nearest root at or above the item decides.
        for (TreeItem2 up = item; up != null; up = up.getParentNode()) {
            if (roots.contains(up)) {
                int below = depthOf(item) - depthOf(up);
                // A root is always shown. Compact hides everything below it; a limit of 1 shows
                // only its children.
                return below == 0 || !compact && (expanded || limit <= 0 || below <= limit);
            }
        }
        // Items under no root are shown only when they lie above one.
        return isAbove(item);
    }

    private boolean isAbove(TreeItem2 item) {
        for (TreeItem2 root : roots) {
            for (TreeItem2 up = root.getParentNode(); up != null; up = up.getParentNode()) {
                if (up == item) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isAnnotated(TreeItem2 item) {
        // Styles are resolved for this report's group.
        ItemSet styles = item.resolveStyle(group);
        if (styles != null) {
            for (Tag tag : annotations) {
                if (styles.contains(tag)) {
                    return true;
                }
            }
        }
        // Searches the whole subtree, so the cost grows with the items below.
        for (TreeItem2 child : item.getChildren()) {
            if (isAnnotated(child)) {
                return true;
            }
        }
        return false;
    }

    private static int depthOf(TreeItem2 item) {
        int depth = 0;
        // Counts the ancestors only: the top item has depth 0.
        for (TreeItem2 up = item.getParentNode(); up != null; up = up.getParentNode()) {
            depth++;
        }
        return depth;
    }
}
