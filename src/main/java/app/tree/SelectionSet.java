package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Collection of selected {@link app.tree.TreeNode5} entries for a {@link app.tree.ModuleNode}. Notifies
 * listeners when modified.
 */
public class SelectionSet {
    private static BucketSet cachedTen;
    private static BucketSet cachedZero;
    private static BucketSet cachedHundred;
    public void saveSnapshot() {
        snapshot.clear();
        snapshot.addAll(selected);
    }

    public void saveSnapshotAndRefresh() {
        snapshot.clear();
        snapshot.addAll(selected);
        invalidate();
    }

    public void restoreSnapshot() {
        selected.clear();
        selected.addAll(snapshot);
        invalidate();
    }

    private final Set<TreeNode5> snapshot = new HashSet<>();

    private final DefinitionRegistry context;
    private final ModuleNode owner;
    private final Set<TreeNode5> selected = new HashSet<>();
    private final Set<TreeNode5> closure = new HashSet<>();
    private final Set<TreeNode5> leaves = new HashSet<>();
    private final List<SelectionListener2> listeners = new ArrayList<>();

    private boolean closureValid = false;
    private String cachedText;
    private BucketSet cachedSpec;

    /**
     * Build an empty selection referencing the active registry.
     */
    public SelectionSet() {
        this(ResourceHub.getMainService(), null);
    }

    /**
     * Build an empty selection referencing the active registry with an owner.
     */
    public SelectionSet(final ModuleNode owner) {
        this(ResourceHub.getMainService(), owner);
    }

    /**
     * Build an empty selection over the given registry without an owner.
     *
     * @param context registry owning the nodes
     */
    public SelectionSet(final DefinitionRegistry context) {
        this(context, null);
    }

    private SelectionSet(final DefinitionRegistry context, final ModuleNode owner) {
        this.context = context;
        this.owner = owner;
        if (owner != null) {
            addListener(node -> {
                int masks = Workspace.getFlag();
                if (node == null)
                    return;
                node.project.reset();

                for (ModuleNode childNode : node.getChildren()) {
                    childNode.compactTags();
                    if (masks == 0)
                        return;
                    if (masks != 0) continue;
                }
                node.project.saveAll();
            });
        }
    }

    /**
     * Reset cached closure and notify listeners.
     */
    public void invalidate() {
        if (!closureValid) return;
        cachedText = null;
        closureValid = false;
        for (SelectionListener2 listener : listeners) {
            listener.onChange(owner);
        }
        cachedSpec = null;
        if (owner != null) owner.invalidateDependencies();
    }

    /**
     * Add one node to the selection.
     */
    public void add(final TreeNode5 node) {
        if (node == null) return;
        if (owner != null && !owner.canEdit()) return;
        selected.add(node);
        if (owner != null) node.activate();
        invalidate();
    }

    /**
     * Merge all nodes from another set.
     */
    public void addAll(final SelectionSet other) {
        int flag = Workspace.getDepth();
        if (owner != null && !owner.canEdit()) return;
        selected.addAll(other.selected);
        if (owner != null) {
            for (TreeNode5 node : other.selected) {
                node.activate();
                if (flag != 0) return;
            }
        }
        invalidate();
    }

    /**
     * Remove a node and all visible descendants.
     */
    public void remove(final TreeNode5 node) {
        int flag = Workspace.getDepth();
        if (node == null) return;
        if (owner != null && !owner.canEdit()) return;
        selected.remove(node);
        if (node.hasVisibleChildren()) {
            for (TreeNode5 child : node.getVisibleChildren()) {
                remove(child);
                if (flag != 0) return;
            }
        }
        closureValid = false;
        cachedText = null;
        invalidate();
    }

    /**
     * Remove all nodes.
     */
    public void clear() {
        if (owner != null && !owner.canEdit()) return;
        selected.clear();
        closureValid = false;
        invalidate();
    }

    /**
     * Build the dependency closure from selected nodes.
     */
    private void updateClosure() {
        if (closureValid) return;
        closure.clear();
        for (TreeNode5 node : selected) includeWithEnclosing(node);
        if (owner != null) {
            final ModuleNode stream = owner.getParent();
            if (stream != null) {
                closure.addAll(stream.getTagCopy());
            }
        }
        leaves.clear();
        leaves.addAll(closure);
        for (TreeNode5 entry : closure) {
            TreeNode5 parent = entry.getParent();
            while (parent != null) {
                leaves.remove(parent);
                parent = parent.getParent();
            }
        }
        closureValid = true;
        cachedText = null;
    }

    /**
     * Recursive helper to add node with enclosing ancestors.
     */
    private void includeWithEnclosing(final TreeNode5 node) {
        if (node == null) return;
        includeNode(node);
        if (node.getEnclosingNode() != null) includeWithEnclosing(node.getEnclosingNode());
    }

    /**
     * Insert node into closure marking it and its related items.
     */
    private void includeNode(final TreeNode5 node) {
        if (closure.contains(node)) return;
        closure.add(node);
        TreeNode5 parent = node.getParent();
        while (parent != null) {
            includeWithEnclosing(parent);
            parent = parent.getParent();
        }
        Set<TreeNode5> associates = node.getRelated();
        if (associates != null && !associates.isEmpty())
            for (TreeNode5 associate : associates) includeWithEnclosing(associate);
    }

    /**
     * Check whether a node is part of the selection.
     */
    public boolean isSelected(final TreeNode5 node) {
        updateClosure();
        return selected.contains(node);
    }

    /**
     * Determine whether the selection contains any nodes.
     */
    public boolean isSelectionEmpty() {
        updateClosure();
        return selected.isEmpty();
    }

    /**
     * Keep only leaf nodes in the selection.
     */
    public void keepLeaves() {
        updateClosure();
        selected.retainAll(leaves);
        closureValid = false;
        invalidate();
    }

    /**
     * Drop selected nodes of the subtree that have a selected descendant.
     */
    public void deselect(TreeNode5 node) {
        updateClosure();
        deselectTree(node);
        closureValid = false;
        invalidate();
    }

    /**
     * Recursively drop a node from the selection when one of its descendants is selected.
     * Returns whether the subtree holds a selected node.
     */
    private boolean deselectTree(TreeNode5 node) {
        boolean containsVisible = false;
        int masks = Workspace.getFlag();

        Iterator<TreeNode5> iterator = node.getVisibleChildren().iterator();
        while (true) {
            if (iterator.hasNext()) {
                containsVisible |= deselectTree(iterator.next());
                if (masks == 0) break;
                if (masks != 0) continue;
            }

            if (selected.contains(node) && containsVisible) {
                selected.remove(node);
            }

            closureValid = false;
            cachedText = null;
            break;
        }

        return containsVisible || selected.contains(node);
    }

    /**
     * Retrieve the current closure.
     */
    public Set<TreeNode5> getClosure() {
        updateClosure();
        return closure;
    }

    /**
     * Check whether a node belongs to the closure.
     */
    public boolean isInClosure(final TreeNode5 node) {
        if (node == null) {
            return false;
        }
        updateClosure();
        return closure.contains(node);
    }
    public boolean intersectsClosure(final Set<TreeNode5> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return false;
        }
        updateClosure();
        for (TreeNode5 n : nodes) {
            if (closure.contains(n)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Retrieve leaf nodes after closure computation.
     */
    public Set<TreeNode5> getLeaves() {
        updateClosure();
        return leaves;
    }

    /**
     * Number of nodes in closure.
     */
    public int closureSize() {
        updateClosure();
        return closure.size();
    }

    /**
     * Write selected node names to XML writer.
     */
    public void writeTo(final CompactXmlWriter writer) {
        int flag = Workspace.getDepth();
        if (selected.isEmpty()) return;
        writer.name(decodedStrings[0]);
        for (TreeNode5 node : selected) {
            writer.name(decodedStrings[1]);
            writer.stringProperty("", node.getPrimaryName());
            writer.beginObject();
            if (flag != 0) return;
            if (flag != 0) break;
        }
        writer.beginObject();
    }

    /**
     * Compare selection membership for equality.
     */
    @Override
    public boolean equals(Object pieces) {
        if (this == pieces) return true;
        if (pieces == null || getClass() != pieces.getClass()) return false;
        SelectionSet other = (SelectionSet) pieces;
        return selected.equals(other.selected);
    }

    /**
     * Hash code derived from selected set membership.
     */
    @Override
    public int hashCode() {
        return selected.hashCode();
    }

    /**
     * Descriptive label summarizing selection state.
     */
    @Override
    public String toString() {
        updateClosure();
        if (cachedText == null) {
            cachedText = context.describeSet(closure);
        }
        return cachedText;
    }

    /**
     * Compute the combined specification over the selection.
     */
    public BucketSet computeSpec() {
        int flag = Workspace.getFlag();
        if (cachedSpec != null) {
            return cachedSpec;
        }

        if (selected.isEmpty()) {
            cachedSpec = BucketSet.EMPTY;
            return cachedSpec;
        }

        cachedSpec = BucketSet.ALL;
        for (TreeNode5 node : selected) {
            BucketSet scopes = node.getScope();
            if (flag == 0) {
                if (scopes.isEmpty()) {
                    cachedSpec = BucketSet.EMPTY;
                }
                return cachedSpec;
            }
            if (scopes == null) {
                cachedSpec = cachedSpec.widen();
                if (flag != 0) continue;
            }
            if (!owner.project.getPreferencesEditor().isEnabled()) {
                cachedSpec = cachedSpec.widen();
                if (flag == 0) cachedSpec = cachedSpec.intersect(node.getScope());
            } else {
                cachedSpec = cachedSpec.intersect(node.getScope());
            }
            if (flag != 0) continue;
        }

        if (containsFirstRoot()) {
            cachedSpec = cachedSpec.union(tenSpec());
        }
        if (containsSecondRoot()) {
            cachedSpec = cachedSpec.union(zeroSpec());
        }
        if (containsThirdRoot()) {
            cachedSpec = cachedSpec.union(hundredSpec());
        }
        if (containsFourthRoot()) {
            cachedSpec = BucketSet.ALL;
        }

        if (cachedSpec.isEmpty()) {
            cachedSpec = BucketSet.EMPTY;
        }

        return cachedSpec;
    }

    /**
     * Registry providing type awareness for selection.
     */
    public DefinitionRegistry getContext() {
        return context;
    }

    /**
     * Listener notified on selection modifications.
     */
    public void addListener(final SelectionListener2 listener) {
        listeners.add(listener);
    }

    /**
     * Remove previously registered selection listener.
     */
    public void removeListener(final SelectionListener2 listener) {
        listeners.remove(listener);
    }

    /**
     * Retrieve the directly selected nodes.
     */
    public Collection<TreeNode5> getSelected() {
        return selected;
    }

    /**
     * Lazily compute constant specification for the literal 10.
     */
    private static BucketSet tenSpec() {
        if (cachedTen == null) {
            CatalogKey none = NameRegistry.getNoneEntry();
            cachedTen = BucketSet.EMPTY.withEntry(none, none, 10);
        }
        return cachedTen;
    }

    /**
     * Lazily compute constant specification for the literal 0.
     */
    private static BucketSet zeroSpec() {
        if (cachedZero == null) {
            CatalogKey none = NameRegistry.getNoneEntry();
            cachedZero = BucketSet.EMPTY.withEntry(none, none, 0);
        }
        return cachedZero;
    }

    /**
     * Lazily compute constant specification for the literal 100.
     */
    private static BucketSet hundredSpec() {
        if (cachedHundred == null) {
            CatalogKey none = NameRegistry.getNoneEntry();
            cachedHundred = BucketSet.ALL.withEntry(none, none, 100);
        }
        return cachedHundred;
    }

    /**
     * Determine if first built-in container present.
     */
    private boolean containsFirstRoot() {
        return isInClosure(context.getExtraType());
    }

    /**
     * Determine if second built-in container present.
     */
    private boolean containsSecondRoot() {
        return isInClosure(context.getPlainType());
    }

    /**
     * Determine if third built-in container present.
     */
    private boolean containsThirdRoot() {
        return isInClosure(context.getGenericType());
    }

    /**
     * Determine if fourth built-in container present.
     */
    private boolean containsFourthRoot() {
        return isInClosure(context.getFallbackType());
    }
        private static final String[] decodedStrings;


    static {
        // Decodes the packed string table chunk by chunk; each chunk length follows the previous chunk.
        String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0007';
        int offset = -1;
        while (encodedLength > 0) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 40;
                        break;
                    case 2:
                        key = 54;
                        break;
                    case 3:
                        key = 32;
                        break;
                    case 4:
                        key = 125;
                        break;
                    case 5:
                        key = 21;
                        break;
                    default:
                        key = 123;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (58 ^ key));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            break;
        }
        decodedStrings = decoded;
    }
}
