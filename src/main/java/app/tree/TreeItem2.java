package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

/**
 * An item of a node tree (the threat and safeguard trees of the catalogues): it has one or
 * more names, a text, a level and a kind, sits under its parent (the item it was added to)
 * and holds its children in order. A branch rates its children by its kind: 0 all of them,
 * 1 any of them, 2 the selected one; kind 3 marks an excluded item.
 */
public class TreeItem2 extends TreeNode2 implements Comparable<TreeItem2> {

    /** The attributes and elements of an item in a tree file. */
    private static final String NAMES = "id";
    private static final String TEXT = "name";
    private static final String DESCRIPTION = "description";
    private static final String KIND = "kind";
    private static final String LEVEL = "level";
    private static final String STANDARDS = "standards";
    private static final String CHILD = "item";

    private static int counter;

    /**
     * Each item takes the next number in creation order. compareTo and collectInto go by it, so a
     * copy gets a new, higher index than its source.
     */
    private final int index = counter++;
    private final List<String> names;
    private String text;
    private String label;
    private String description;
    private String hint;
    private String file;
    private String levelName;
    private String childKey;
    private TreeItem2 previous;
    private final List<TreeItem2> children = new ArrayList<>();
    private TreeItem2[] childArray = new TreeItem2[0];
    private final List<ConfigNode> users = new ArrayList<>();
    private final Set<TreeNode5> info = new LinkedHashSet<>();
    private final Set<ComplianceStandard> standards = EnumSet.noneOf(ComplianceStandard.class);
    private final Map<NodeGroup, ItemSet> itemsByScope = new HashMap<>();
    private RuleSet rules;
    private int kind;
    private int level;
    private int depth;
    private int order;
    private int flags;
    private int weight = 1;
    private int offset;
    private Severity importance = Severity.IMPORTANT;
    private Policy policy;
    private SettingsNode settings;
    private ClauseWrapper clause;
    private Layout layout = new Layout();
    private NodeKind spec;
    private Match match;
    private Double value;
    private Double decay;
    private boolean hidden;
    private boolean transientItem;
    private boolean movable;
    private boolean enabled = true;
    private boolean visited;
    private boolean matched;
    private boolean locked;
    private boolean loaded;

    public TreeItem2(String name) {
        this(Collections.singletonList(name));
    }

    public TreeItem2(List<String> names) {
        // The names are copied into a list of their own, which renameIn may change; a singleton
        // list could not be changed.
        this.names = new ArrayList<>(names);
    }

    /** The names an element of a tree file gives its item, separated by commas. */
    public static List<String> parseNames(Node2 node) {
        List<String> result = new ArrayList<>();
        String text = node.getAttr(NAMES);
        if (text != null) {
            // "A, ,B " gives [A, B]: blanks are trimmed and empty names dropped. With no attribute
            // the list is empty, and getName then returns null.
            for (String name : text.split(",")) {
                if (!name.trim().isEmpty()) {
                    result.add(name.trim());
                }
            }
        }
        return result;
    }

    /** A copy of the item and of its subtree, without a parent. */
    public static TreeItem2 copyOf(TreeItem2 item) {
        // Only the fields below are carried over. Hint, users, weight, flags, rules and scope sets
        // start afresh. Settings and layout are the same objects as the source's, not copies, so a
        // flag set on one layout shows on both.
        TreeItem2 copy = new TreeItem2(item.names);
        copy.text = item.text;
        copy.loaded = item.loaded;
        copy.label = item.label;
        copy.description = item.description;
        copy.kind = item.kind;
        copy.level = item.level;
        copy.depth = item.depth;
        copy.importance = item.importance;
        copy.settings = item.settings;
        copy.layout = item.layout;
        copy.value = item.value;
        copy.standards.addAll(item.standards);
        for (TreeItem2 child : item.getChildren()) {
            // addChild makes the copy the child's parent and sets the child's depth below the
            // copy's.
            copy.addChild(copyOf(child));
        }
        return copy;
    }

    /** Reads the item from its element: its text, kind and level, then its child items. */
    public void load(NodeTree tree, TreeItem2 parent, Node2 node, Entry entry) {
        // The parent is set first, so getParentNode already works while the item is read.
        setPrevious(parent);
        this.text = node.getAttr(TEXT);
        // A description in the entry, looked up by the first name, wins over the element's
        // description attribute.
        this.description = entry == null ? null : entry.lookup(getName());
        if (this.description == null) {
            this.description = node.getAttr(DESCRIPTION);
        }
        // A missing kind or level reads as 0.
        this.kind = node.getIntAttr(KIND, 0);
        this.level = node.getIntAttr(LEVEL, 0);
        this.depth = parent == null ? 0 : parent.getDepth() + 1;
        String marks = node.getAttr(STANDARDS);
        if (marks != null) {
            for (ComplianceStandard standard : ComplianceStandard.values()) {
                // A standard is added when its name appears anywhere in the upper-cased text;
                // "nist, pilar" gives NIST and PILAR.
                if (marks.toUpperCase().contains(standard.name())) {
                    standards.add(standard);
                }
            }
        }
        // Set before the children are read, so an item read from a file never counts as
        // unresolved, even with no children.
        this.loaded = true;
        for (Node2 element : node.getElementsByTag(CHILD)) {
            TreeItem2 child = new TreeItem2(parseNames(element));
            // The child's subtree is read and registered first. Only child items go into the
            // tree's name index, never the item this call reads.
            child.load(tree, this, element, entry);
            addChild(child);
            tree.putNodeForNames(child.getNames(), child);
        }
    }

    /** Reads the child items of the element into this item. */
    void loadTree(Node2 node, Entry entry) {
        NodeTree tree = new NodeTree();
        for (Node2 element : node.getElementsByTag(CHILD)) {
            TreeItem2 child = new TreeItem2(parseNames(element));
            child.load(tree, this, element, entry);
            addChild(child);
        }
    }

    /** Takes the layout flags and the hint of a catalogue node into this item. */
    public void mergeFrom(ConfigNode item) {
        for (ItemAttribute attribute : item.getLayout().getFlags()) {
            layout.setFlag(attribute);
        }
        // The first catalogue node that has a hint gives it; later ones do not replace it.
        if (hint == null) {
            hint = item.getHint();
        }
        addUser(item);
    }

    /** Notes a catalogue node that refers to this item. */
    public void addUser(ConfigNode user) {
        // Each node is noted once, in the order first met; getBase returns the first.
        if (!users.contains(user)) {
            users.add(user);
        }
    }

    @Override
    public void writeTo(CompactXmlWriter writer, String lang) {
        writer.beginObject();
        // The names are joined with commas, the reverse of parseNames, so a name that holds a
        // comma comes back as two names. Only names, text, kind, level and children are written.
        writer.stringProperty(NAMES, String.join(",", names));
        writer.stringProperty(TEXT, text);
        writer.intProperty(KIND, kind);
        writer.intProperty(LEVEL, level);
        if (!children.isEmpty()) {
            writer.name(CHILD);
            writer.beginArray();
            for (TreeItem2 child : getChildren()) {
                child.writeTo(writer, lang);
            }
            writer.endArray();
        }
        writer.endObject();
    }

    // names and texts

    public String getName() {
        return names.isEmpty() ? null : names.get(0);
    }

    public List<String> getNames() {
        return names;
    }

    @Override
    public String getKey() {
        return getName();
    }

    @Override
    public String getText() {
        // Without a text the name stands for it.
        return text == null ? getName() : text;
    }

    public void setText(String text) {
        this.text = text;
        this.loaded = true;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        // The label falls back to the text, and the text to the name.
        return label == null ? getText() : label;
    }

    @Override
    public String getTooltip() {
        // A hint from a catalogue node wins over the description, which is "" when there is none.
        return hint == null ? getDescription() : hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getShortName() {
        return getName();
    }

    /** The name followed by the text. */
    public String getFullName() {
        // Name "A1" with text "Access" gives "A1 Access".
        return text == null ? getName() : getName() + " " + text;
    }

    /** The names of the item and of its parents, from the top down. */
    public String getQualifiedName() {
        TreeItem2 parent = getParentNode();
        // Item A1 under A under root R gives "R/A/A1".
        return parent == null ? getName() : parent.getQualifiedName() + "/" + getName();
    }

    public String getDisplayName() {
        return getLabel();
    }

    public String getLevelName() {
        // Without a level name, level 2 shows as "2".
        return levelName == null ? String.valueOf(level) : levelName;
    }

    public void setFile(String file) {
        this.file = file;
    }

    /** Renames the item: the new name comes first, the others stay as aliases. */
    public void renameIn(String name) {
        // If the name was an alias it moves to the front; otherwise it is added. [A, B] renamed to
        // B gives [B, A]; renamed to C it gives [C, A, B].
        names.remove(name);
        names.add(0, name);
    }

    public void setChildKey(String childKey) {
        this.childKey = childKey;
    }

    @Override
    public String toString() {
        return getFullName();
    }

    // the tree

    public TreeItem2 getPrevious() {
        return previous;
    }

    public void setPrevious(TreeItem2 previous) {
        this.previous = previous;
    }

    @Override
    public TreeItem2 getParentNode() {
        return getPrevious();
    }

    public List<TreeItem2> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !getChildren().isEmpty();
    }

    /** The number of items of the subtree, this one included. */
    public int count() {
        int result = 1;
        for (TreeItem2 child : getChildren()) {
            result += child.count();
        }
        return result;
    }

    public void addChild(TreeItem2 child) {
        insertChild(-1, child);
    }

    /** Inserts the child at the position; -1 or a position past the end appends it. */
    public void insertChild(int position, TreeItem2 child) {
        if (child == null) {
            return;
        }
        // A position equal to the size also appends, through add(position).
        if (position < 0 || position > children.size()) {
            children.add(child);
        } else {
            children.add(position, child);
        }
        // Only the child's own depth is set here; its descendants keep their depths until
        // initialize runs.
        child.setPrevious(this);
        child.depth = depth + 1;
    }

    public void removeChild(TreeItem2 child) {
        // The parent is cleared only when the child was in this list.
        if (children.remove(child)) {
            child.setPrevious(null);
        }
    }

    public void removeChild(String name) {
        // Works on a copy, since removeChild changes the list. Every child that has the name among
        // its names is removed.
        for (TreeItem2 child : new ArrayList<>(children)) {
            if (child.getNames().contains(name)) {
                removeChild(child);
            }
        }
    }

    /** Drops the unresolved items of the subtree. */
    public void pruneChildren() {
        for (TreeItem2 child : new ArrayList<>(children)) {
            // The children are pruned first, so a branch whose children were all dropped becomes a
            // leaf, and is dropped too when it was never loaded.
            child.pruneChildren();
            if (child.isUnresolved()) {
                removeChild(child);
            }
        }
    }

    /** Puts each item of the subtree at its index into the array, where it fits. */
    public void collectInto(TreeItem2[] items) {
        // An item whose index lies beyond the array is skipped.
        if (index < items.length) {
            items[index] = this;
        }
        for (TreeItem2 child : getChildren()) {
            child.collectInto(items);
        }
    }

    void setChildArray(TreeItem2[] items) {
        this.childArray = items;
    }

    public TreeItem2[] getChildArray() {
        return childArray;
    }

    public TreeItem2 getSelf() {
        return this;
    }

    public TreeItem2 getDelegate() {
        return this;
    }

    public TreeNode2 getLink() {
        return getPrevious();
    }

    /** The catalogue nodes that refer to this item. */
    public ConfigNode[] getReferences() {
        return users.toArray(new ConfigNode[0]);
    }

    @Override
    public TreeItem2 getBranch() {
        return this;
    }

    @Override
    public ConfigNode getBody() {
        return null;
    }

    public boolean isBranch() {
        return !getChildren().isEmpty();
    }

    public boolean isLeaf() {
        return getChildren().isEmpty();
    }

    public boolean isRoot() {
        return getParentNode() == null;
    }

    /** An item that was named but never read nor given a text, and has no children. */
    public boolean isUnresolved() {
        return !loaded && isLeaf();
    }

    // kind, level and depth

    public int getKind() {
        return kind;
    }

    public boolean isExcluded() {
        return kind == 3;
    }

    public int getLevel() {
        return level;
    }

    void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    /** Clears the level and the marks of the item before a tree file sets them again. */
    public void reset() {
        level = 0;
        matched = false;
        visited = false;
    }

    public boolean reachesLevel(int level) {
        return this.level >= level;
    }

    public boolean matchesDepth(int depth) {
        return this.depth >= depth;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public int compareTo(TreeItem2 other) {
        return Integer.compare(index, other.index);
    }

    @Override
    public NodeKind getSpec() {
        return spec;
    }

    @Override
    public void setSpec(NodeKind spec) {
        this.spec = spec;
    }

    // settings, layout and flags

    public SettingsNode getSettings() {
        return settings;
    }

    public void setSettings(SettingsNode settings) {
        this.settings = settings;
    }

    public Ranker getRanker() {
        return settings;
    }

    void setClause(ClauseWrapper clause) {
        this.clause = clause;
    }

    public void apply(Layout layout) {
        // A null layout becomes an empty one, so getLayout never returns null.
        this.layout = layout == null ? new Layout() : layout;
    }

    @Override
    public Layout getLayout() {
        return layout;
    }

    @Override
    public void setFlag(ItemAttribute flag) {
        layout.setFlag(flag);
    }

    public ClauseKind getMode2() {
        return layout.getClause();
    }

    public boolean isCertified() {
        return layout.containsAny(new ItemAttribute[]{ItemAttribute.CERT});
    }

    public boolean hasFlag(int flag) {
        // flags is a bit mask; rate asks for bit 1.
        return (flags & flag) != 0;
    }

    void setFlag(int flag) {
        flags |= flag;
    }

    public Severity getImportance2() {
        return importance;
    }

    public void setImportance(Severity importance) {
        this.importance = importance;
    }

    public Policy getPolicy() {
        return policy;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    public Set<TreeNode5> getInfo() {
        return info;
    }

    public boolean isFederal() {
        return standards.contains(ComplianceStandard.NIST);
    }

    public boolean isPilar() {
        return standards.contains(ComplianceStandard.PILAR);
    }

    public Double getValue() {
        return value;
    }

    public double getScore() {
        return value == null ? 0.0 : value;
    }

    /** Whether the item has no value of its own and takes its parent's. */
    public boolean isInherited() {
        // Only the direct parent's value is looked at, not those further up.
        return value == null && getParentNode() != null && getParentNode().getValue() != null;
    }

    public Double getDecay() {
        return decay;
    }

    /** The factor the item's scores count with: its weight. */
    public Measure getFactor() {
        return Measure.of(weight);
    }

    /** The width of the item's label, which offsets line up. */
    public Measure getMetric() {
        return Measure.of(getLabel() == null ? 0 : getLabel().length());
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getWeight() {
        return weight;
    }

    public void updateWeights(int weight) {
        // The weight grows by one per level: weight 1 here gives children 2 and grandchildren 3.
        this.weight = weight;
        for (TreeItem2 child : getChildren()) {
            child.updateWeights(weight + 1);
        }
    }

    /** Gives each item of the subtree its depth and order; returns the number of items. */
    public int initialize() {
        // Orders are numbered depth first from this item's order. With root order 0, children A
        // (holding A1) and B: A gets 1, A1 gets 2, B gets 3. The call returns 4, the size of the
        // subtree.
        int next = 1;
        for (TreeItem2 child : getChildren()) {
            child.depth = depth + 1;
            child.order = order + next;
            next += child.initialize();
        }
        return next;
    }

    /** Keeps the entries of the rule set that the item accepts, for it and its subtree. */
    void appliesTo(RuleSet ruleSet) {
        // The rules are replaced on each call, never merged.
        rules = new RuleSet();
        for (ThreatEntry entry : ruleSet.getEntries()) {
            if (accepts(entry)) {
                rules.add(entry);
            }
        }
        for (TreeItem2 child : getChildren()) {
            // Each child filters only what its parent kept, so an entry dropped at a branch cannot
            // return below it.
            child.appliesTo(rules);
        }
    }

    public boolean accepts(ThreatEntry entry) {
        return entry.isAllowed(this);
    }

    boolean acceptsEntry(ThreatEntry entry) {
        // An excluded item accepts nothing. Before appliesTo has run, the entry is asked directly.
        return !isExcluded() && (rules == null ? accepts(entry) : rules.contains(entry));
    }

    /** Whether the item or one of its children is enabled for the view. */
    public boolean matchAny(SelectionState state, ChartErrors errors) {
        matched = enabled && !hidden && errors.accepts(this);
        for (TreeItem2 child : getChildren()) {
            // |= does not stop at the first match, so every item of the subtree gets its mark set.
            matched |= child.matchAny(state, errors);
        }
        return matched;
    }

    /** Whether the rules that apply to the item leave any entry and the context's group gives access to it. */
    public boolean isAccepted(RuleContext context) {
        // With no rules yet (appliesTo not run), the rule test passes.
        return (rules == null || !rules.isEmpty()) && context.getSettings().isAccessibleMethod(this);
    }

    public boolean isMatched() {
        return matched;
    }

    /** Sets or clears the matched mark of the subtree. */
    public void setState(Boolean matched) {
        // null clears the mark like false, and the same value goes down to every child.
        this.matched = Boolean.TRUE.equals(matched);
        this.visited = false;
        for (TreeItem2 child : getChildren()) {
            child.setState(matched);
        }
    }

    public boolean isVisited() {
        return visited;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setTransient(boolean transientItem) {
        this.transientItem = transientItem;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public boolean isEditable() {
        return movable && !locked;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isFixed() {
        return !movable;
    }

    public boolean isLocked() {
        return locked || transientItem;
    }

    public boolean isBlocked() {
        return !enabled;
    }

    public boolean isDirty() {
        // Dirty as soon as any scope has a set attached to this item.
        return !itemsByScope.isEmpty();
    }

    @Override
    public boolean isVisible() {
        return !hidden;
    }

    @Override
    public boolean isExpanded() {
        return isBranch() && !hidden;
    }

    @Override
    public boolean isSelectable() {
        return enabled && !isExcluded();
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    /** Whether the item takes part in the scope of a node group. */
    public boolean matchesScope(NodeGroup scope) {
        return scope.isAccessibleMethod(this);
    }

    // values of the scopes

    @Override
    public ItemSet resolveStyle(NodeGroup scope) {
        return itemsByScope.get(scope);
    }

    @Override
    public void attach(NodeGroup scope, ItemSet items) {
        itemsByScope.put(scope, items);
    }

    public void attach(TreeItem2 node) {
        addChild(node);
    }

    /** The item's tags in the scope; an item that takes no part in the scope has none there (an empty set). */
    public ItemSet getTags(NodeGroup scope) {
        ItemSet tags = resolveStyle(scope);
        // The empty set is made anew on each call and is not attached, so isActive stays false and
        // a later call returns another set.
        return tags == null ? new ItemSet(scope.getOwner()) : tags;
    }

    /** Marks the item as taken in or left out; its children follow it unless marked themselves. */
    @Override
    public void accept(Assignment assignment, NodeGroup scope, boolean taken) {
        assignment.assign(this, taken);
    }

    @Override
    public void dispose(NodeGroup scope) {
        itemsByScope.remove(scope);
    }

    @Override
    public void release(NodeGroup scope) {
        scope.getMethodView(this).deactivate();
    }

    public boolean isActive(NodeGroup scope) {
        return itemsByScope.containsKey(scope);
    }

    /** The strength stored for the item in the scope under the record, as a rating. */
    public CreditRating rate(NodeGroup scope, Record record) {
        CellValue strength = scope.getOwner().getHistory().getMethodAction(scope, record, this);
        // Bit 1 of the flags and the item's level go into the rating.
        return CreditRating.of(strength, hasFlag(1), level);
    }

    /** The risk of the item for the record: its importance against the strength stored for it. */
    public Rating ratingFor(NodeGroup scope, Record record) {
        CreditRating rating = rate(scope, record);
        // A branch passes 1 and a leaf 0; a score of 0.25 gives 0.75.
        return Rating.fromEntry(importance, isBranch() ? 1 : 0, 1.0 - rating.getScore(), 0);
    }

    /** The catalogue node the item was taken from, or null. */
    public ConfigNode getBase() {
        return users.isEmpty() ? null : users.get(0);
    }

    /** The share of the item's weight that the record fulfils in the scope. */
    public double weighRatio(NodeGroup scope, Record record) {
        CreditRating rating = rate(scope, record);
        // A score of 0.5 with weight 3 gives 1.5.
        return rating.getScore() * weight;
    }

    /** The scaled size of the item, or -1 when it does not take part. */
    public double scale(double size, ChartErrors errors) {
        // -1 marks an item left out, apart from any real size.
        if (hidden || !errors.accepts(this)) {
            return -1;
        }
        // Size 10 with weight 2 gives 20.
        return size * weight;
    }

    @Override
    public void accept(Match match) {
        this.match = match;
        // The whole subtree takes the same match.
        for (TreeItem2 child : getChildren()) {
            child.accept(match);
        }
    }

    @Override
    public int getSize(int width) {
        // Without a match the size is 0.
        return match == null ? 0 : match.getSize(width);
    }

    /** The text of the item's state, for its end of a report. */
    public String finish() {
        return getLevelName();
    }

    void computeSize() {
        initialize();
    }

    /** Logs the catalogue nodes that refer to this item. */
    void getListeners() {
        DebugLog.logPair(getName(), users);
    }

    /** The links of the item's help topic: the tree nodes that it refers to. */
    public ListNode getLinks() {
        return new ListNode(info);
    }
}
