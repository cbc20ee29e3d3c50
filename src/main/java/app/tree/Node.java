/*
 * Abstract base for tree nodes. It keeps each node's identity (a creation serial), its name
 * registered in the node's store, parent and depth, importance, hidden state and several optional
 * sets, and leaves rendering, evaluation and styling to subclasses. Weight and ratio are pushed
 * top-down by the recursive updateWeights and layout, which visit non-visible children. A static
 * current path is shared by all nodes, and while it is set most child loops stop after the first
 * child. A static string table, filled at class load, is read by setHidden and checkChild.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

public abstract class Node extends TreeNode2 implements Comparable<Node> {
    private Match owner;
    private boolean visited;
    private Set<CatalogItemBase> labels;
    private Set<TreeNode5> dependencies;
    private Set<TreeItem2> constraints;
    private final Map<String, String> settings = new HashMap<>();
    private Boolean cachedResult;
    private static int idCounter = 0;
    /**
     * Assigned from the shared static counter at construction, so each node gets a distinct serial
     * in creation order; getIndex and compareTo both use it.
     */
    private final int serial = idCounter++;
    private int depth = 0;
    /**
     * Shared by every node; while non-null, the child loops in resolveTarget, accept,
     * updateWeights, layout and hasMatchingKind stop after the first child. The static initializer
     * sets it to null.
     */
    private static String currentPath;
    private Node parent;
    private String name;

    private int level = 2;
    public String title;
    private boolean hidden;
    private boolean selectable;
    private Severity importance = Severity.IMPORTANT;
    private List<AliasNode> listeners;
    private int weight = 1;
    private double ratio = 0;

    @Override
    public final int getIndex() {
        return serial;
    }

    public abstract void refreshState();

    /**
     * Returns the tooltip text for this node.
     */
    @Override
    public abstract String getTooltip();

    public abstract void assignValue(CompactXmlWriter writer, String path);

    public abstract void render(NodeGroup context, Record node, CellValue out, ScoreEvaluator2 services);

    public abstract int computeSize();

    /**
     * Looks up this node's field view in the given context and activates it; does nothing when the
     * context has none. release mirrors this with deactivate.
     */
    @Override
    public void dispose(NodeGroup context) {
        FlaggedSourceNode item = context.getFieldView(this);
        if (item != null) {
            item.activate();
        }
    }

    @Override
    public void release(NodeGroup context) {
        FlaggedSourceNode item = context.getFieldView(this);
        if (item != null) {
            item.deactivate();
        }
    }

    /**
     * False both when the context holds no field view for this node and when the view is inactive.
     */
    public boolean isActive(NodeGroup context) {
        FlaggedSourceNode item = context.getFieldView(this);
        return item != null && item.isActive();
    }

    public abstract boolean isReady();

    @Override
    public int getDepth() {
        return depth;
    }

    final void setDepth(int depth) {
        this.depth = depth;
    }

    public final void setParent(Node parent) {
        this.parent = parent;
    }

    @Override
    public Node getParentNode() {
        return parent;
    }

    public abstract boolean canEnter(NodeGroup context);

    @Override
    public abstract Icon getIcon();

    public boolean isExpandable() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isBlocked() {
        return false;
    }

    public boolean isDirty() {
        return false;
    }

    public boolean isPinned() {
        return false;
    }

    @Override
    public abstract ItemSet resolveStyle(NodeGroup globalContext);

    @Override
    public abstract void attach(NodeGroup globalContext, ItemSet style);

    public abstract double measure(ScoreEvaluator2 services, Record contextValues, Record context);

    public abstract List<Node> getChildren();

    public abstract List<Node> collectChildren(boolean includeHidden, boolean includeSelf, boolean includeEditable, boolean includeTerminal);

    public boolean isCertified() {
        return getLayout().containsAny(new ItemAttribute[]{ItemAttribute.CERT});
    }

    @Override
    public abstract void apply(Layout attrs);

    @Override
    public abstract void setFlag(ItemAttribute flag);

    @Override
    public abstract Layout getLayout();

    public abstract ClauseKind getMode();

    public Severity getImportance() {
        return importance;
    }

    public void setImportance(Severity importance) {
        this.importance = importance;
    }

    @Override
    public boolean isVisible() {
        return hidden;
    }

    @Override
    public boolean isExpanded() {
        return selectable;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        // selectable, which isExpanded reports, can be true only while hidden is true and the
        // feature flag keyed by the first string-table entry is off.
        this.selectable = hidden && !FeatureFlags.isEnabled(strings[0]);
    }

    @Override
    public String getKey() {
        return name;
    }

    /**
     * The store is keyed by name, so the old key is removed before the new one is put; onUpdate
     * runs last, after the store already reflects the new name.
     */
    public final void setName(String name) {
        getStore().removeItem(this.name);
        this.name = name;
        getStore().putItem(this.name, this);
        onUpdate();
    }

    void onUpdate() {
    }

    public abstract void setLabel(String name);

    /**
     * Returns the name of the node.
     */
    @Override
    public String getText() {
        return name;
    }

    public abstract Debug getRenderer();

    public abstract boolean accepts(ThreatEntry ch);

    public abstract double scale(double cellWidth, ChartErrors ctx);

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void checkChild(Node node) {
        // Only logs the second string-table entry; the argument is not inspected.
        DebugLog.info(strings[1]);
    }

    public abstract Catalog getStore();

    /**
     * Falls back to CellValue.ANY when findMatch yields no outcome.
     */
    public CellValue resolveMode(ScoreEvaluator2 services, Record contextValues) {
        Outcome m = findMatch(services, contextValues);
        return m == null ? CellValue.ANY : m.getMode();
    }

    public Node resolveTarget(NodeGroup globalContext, Record contextValues, ScoreEvaluator2 services) {
        String pName = getCurrentPath();

        // A node already recorded in the owner's history for this node and these context values is
        // returned at once, before any child is evaluated.
        RenameMapper schema = globalContext.getOwner().getHistory();
        Node T = schema.findField(this, globalContext, contextValues);
        if (T != null) {
            return T;
        }

        // Without services no child can be evaluated, so null is returned and nothing is
        // registered.
        if (services == null) {
            return null;
        }

        // first non-visible child whose outcome is neither a match nor final, else the first non-visible child
        for (Node h : getChildren()) {
            // While a current path is set, the first child is returned unconditionally and the
            // registration below is skipped.
            if (pName != null) {
                return h;
            }
            if (h.isVisible()) {
                continue;
            }
            if (T == null) {
                T = h;
            }
            Outcome m = h.evaluate(globalContext, contextValues, services);
            if (m == null || m.isMatch() || m.isFinal()) {
                continue;
            }
            T = h;
            break;
        }

        // T may still be null here when every child is visible, and that null is registered too.
        schema.registerField(globalContext, contextValues, T);
        return T;
    }

    public abstract Outcome findMatch(ScoreEvaluator2 services, Record contextValues);

    public abstract Outcome evaluate(NodeGroup globalContext, Record contextValues, ScoreEvaluator2 services);

    public abstract void update(ScoreEvaluator2 services, Record contextValues, boolean recursive, boolean selected);

    /**
     * The list is created lazily, so getListeners returns null until the first listener is added.
     */
    void addListener(AliasNode h) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(h);
    }

    public List<AliasNode> getListeners() {
        return listeners;
    }

    public abstract double weigh(NodeGroup globalContext, Record contextValues);

    public int getWeight() {
        if (weight > 0) {
            getStore().flush();
        }
        return weight;
    }

    /**
     * Sets this node's weight and pushes weights down to non-visible children. The first pass
     * finds the highest importance rank among them. The second pass gives each child this.weight +
     * its rank - that highest rank, recursively. Example: weight 5 with child ranks 3 and 1 gives
     * the children 5 and 3.
     */
    void updateWeights(int weight) {
        String pName = getCurrentPath();

        this.weight = weight;
        // Leaves end the recursion here, after storing their weight.
        if (getChildren().isEmpty()) {
            return;
        }
        int lowestImportance = 0;
        Iterator<Node> iterator = getChildren().iterator();
        boolean proceed = false;
        boolean restart = true;
        while (iterator.hasNext()) {
            Node h = iterator.next();
            proceed = h.isVisible();
            if (pName != null) {
                restart = false;
                break;
            }
            if (!proceed) {
                // This keeps the maximum rank, so the most important child inherits the parent's
                // weight unchanged and the others get less, possibly zero or negative.
                lowestImportance = Math.max(lowestImportance, h.getImportance().rank());
            }
        }
        // The second pass needs a fresh iterator because the first one is exhausted; in path mode
        // the existing iterator is reused instead.
        if (restart) {
            iterator = getChildren().iterator();
            proceed = iterator.hasNext();
        }
        while (proceed) {
            Node h = iterator.next();
            if (!h.isVisible()) {
                h.updateWeights(this.weight + h.getImportance().rank() - lowestImportance);
            }
            if (pName != null) {
                return;
            }
            proceed = iterator.hasNext();
        }
    }

    public double getRatio() {
        if (ratio <= 0) {
            getStore().flush();
        }
        return ratio;
    }

    /**
     * ratio becomes a weighted mean of importance ranks along the path of recursive calls, each
     * level weighted by 1/sqrt(level). Example: layout(0, 0, 1) with rank 2 gives size 1 and ratio
     * 2. A child at level 2 with rank 0 adds size about 0.707, giving 2 / 1.707, about 1.17.
     */
    void layout(double pos, double space, int level) {
        String pName = getCurrentPath();
        double size = Math.pow(level, -0.5);
        pos += size * getImportance().rank();
        space += size;
        ratio = pos / space;

        List<Node> current = new ArrayList<>();
        boolean ok = true;
        boolean sampled = false;
        for (Node h : getChildren()) {
            ok = h.isVisible();
            if (pName != null) {
                sampled = true;
                break;
            }
            if (ok) {
                continue;
            }
            // Only non-visible children that are expandable or loaded take part in the recursion.
            if (h.isExpandable() || h.isLoaded()) {
                current.add(h);
            }
        }
        if (!sampled) {
            ok = current.isEmpty();
        }
        // When such children exist, this node's ratio is replaced by the largest ratio among them.
        // Inner nodes therefore carry the maximum of their descendants' ratios rather than their
        // own.
        if (!ok) {
            ratio = 0;
            for (Node h : current) {
                h.layout(pos, space, level + 1);
                ratio = Math.max(ratio, h.ratio);
            }
        }
    }

    /**
     * Returns -1 both when no outcome is found and when findMatch throws any exception, so callers
     * cannot tell the two apart.
     */
    public double estimate(ScoreEvaluator2 services, Record contextValues) {
        try {
            Outcome m = findMatch(services, contextValues);
            return m == null ? -1 : m.getScore();
        } catch (Exception e) {
            return -1;
        }
    }

    public void onEvent(Rule2 host) {
    }

    abstract Rules getDefaultStyle();

    public abstract Rules getStyle();

    @Override
    public int compareTo(Node other) {
        // Orders nodes by creation serial; serials come from a counter that only increments, so
        // earlier nodes sort first.
        return serial - other.serial;
    }

    public void reset() {
    }

    public void applyProperties(Map<String, String> properties) {
    }

    public boolean isVisible2() {
        return false;
    }

    public boolean isEditable() {
        return false;
    }

    public Map<String, String> getProperties() {
        return Collections.emptyMap();
    }

    public boolean isRoot() {
        return false;
    }

    @Override
    public void accept(Match match) {
        String pName = getCurrentPath();
        owner = match;
        for (Node n : getChildren()) {
            n.accept(match);
            if (pName != null) {
                break;
            }
        }
    }

    @Override
    public int getSize(int width) {
        return owner == null ? 0 : owner.getSize(width);
    }

    public void addChild(Node node) {
    }

    public void removeChild(Node node) {
    }

    public void getChildrenInto(List<Node> nodes) {
    }

    public void clearVisible() {
    }

    public boolean isLoaded2Flag() {
        return false;
    }

    public boolean isLoadedFlag() {
        return false;
    }

    public boolean isVisited() {
        return visited;
    }

    public void markVisited() {
        visited = true;
    }

    public String getHint() {
        return null;
    }

    public void setHint(String s) {
    }

    /**
     * An unset set reads as an immutable empty set, so callers must use the setter rather than add
     * through the getter; labels and constraints behave the same way.
     */
    public Set<TreeNode5> getDependencies() {
        return dependencies == null ? Collections.emptySet() : dependencies;
    }

    public void setDependencies(Set<TreeNode5> dependencies) {
        this.dependencies = dependencies;
    }

    public Set<CatalogItemBase> getLabels() {
        return labels == null ? Collections.emptySet() : labels;
    }

    public void setLabels(Set<CatalogItemBase> labels) {
        this.labels = labels;
    }

    public Set<TreeItem2> getConstraints() {
        return constraints == null ? Collections.emptySet() : constraints;
    }

    public void setConstraints(Set<TreeItem2> constraints) {
        this.constraints = constraints;
    }

    /**
     * flags is a bit mask: 1 selects Control, 2 Question, 4 VRerefence and 8 Reference. The method
     * returns true as soon as any child matches a selected kind. Example: flags 3 accepts a
     * Control or a Question child.
     */
    public boolean hasMatchingKind(int flags) {
        String pName = getCurrentPath();

        children:
        for (Node n : getChildren()) {
            // A blocked child is replaced by its body, repeatedly, until a non-blocked node is
            // reached, and that node's kind is tested.
            while (n.isBlocked()) {
                n = n.getBody();
                if (pName != null) {
                    continue children;
                }
            }
            NodeKind k = n.getSpec();
            if (((flags & 1) != 0) && (k == NodeKind.Control))
                return true;
            if (((flags & 2) != 0) && (k == NodeKind.Question))
                return true;
            if (((flags & 8) != 0) && (k == NodeKind.Reference))
                return true;
            if (((flags & 4) != 0) && (k == NodeKind.VRerefence))
                return true;
            if (pName != null) {
                break;
            }
        }
        return false;
    }

    /**
     * Entries are merged into the existing map, and keys already present are overwritten.
     */
    public void putSettings(Map<String, String> settings) {
        this.settings.putAll(settings);
    }

    /**
     * A missing key gives null, which Integer.parseInt rejects with NumberFormatException, so
     * absent and non-numeric values both yield defaultValue.
     */
    public int getSetting(String key, int defaultValue) {
        try {
            return Integer.parseInt(settings.get(key));
        }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public abstract void initialize();

    protected abstract void applyStyle(Rules style);

    public abstract void finish();

    public boolean isPreferred() {
        // The style lookup runs once and is cached; later changes to the style or to the default
        // registry entry are not reflected.
        if (cachedResult == null) {
            cachedResult = getStyle().containsName(Registry.defaultEntry.getName());
        }
        return cachedResult;
    }

    public static void setCurrentPath(String p)
    {
        Node.currentPath = p;
    }

    public static String getCurrentPath()
    {
        return Node.currentPath;
    }
    private static final String[] strings;
    // decodes the packed string table: each segment is XOR-ed with a rotating key
    static {
        // Two slots, matching the two indices read by setHidden and checkChild. Each starts as an
        // empty string, so an unfilled slot is never null.
        String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first segment length is fixed here. Each later segment is preceded by a char holding
        // its length, which is read at the end of the loop body and skipped by the offset++ at the
        // top.
        char segmentLength = '\u0013';
        int offset = -1;
        // Clears the shared current path when the class is loaded, before any node exists.
        setCurrentPath(null);
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 92;
                        break;
                    case 1:
                        key = 87;
                        break;
                    case 2:
                        key = 41;
                        break;
                    case 3:
                        key = 114;
                        break;
                    case 4:
                        key = 10;
                        break;
                    case 5:
                        key = 111;
                        break;
                    default:
                        key = 29;
                        break;
                }
                // The mask for each char is 101 XOR-ed with the key chosen by its position modulo
                // 7.
                chars[pos] = (char) (chars[pos] ^ (101 ^ key));
                pos++;
            } while (pos < chars.length);
            // Segments are interned and stored in the order they appear.
            decoded[count++] = new String(chars).intern();
            // The loop ends once the offset reaches or passes the packed length.
            if ((offset += segmentLength) < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
    }
}
