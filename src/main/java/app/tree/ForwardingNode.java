/*
 * Wraps a TreeItem2 delegate so it can sit in a second tree with its own children and its own
 * back-link. Most getters and setters are passed straight to the delegate, so changes made through
 * the wrapper land on the shared delegate. The child list and the previous pointer belong to the
 * wrapper alone: addChild, insertChild and removeChild edit only that list, and setPrevious,
 * getPrevious and getLink use the local field. Persistence and loading entry points only log their
 * caller and change nothing.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class ForwardingNode extends TreeItem2 {
    /**
     * Shared node; name, text, flags, style and settings are read from and written to it.
     */
    private final TreeItem2 delegate;
    /**
     * Children of this wrapper only; the delegate's own children stay untouched, as getChildArray
     * still reads the delegate's array.
     */
    private final List<TreeItem2> children;
    /**
     * Starts as the delegate's previous node and is replaced by setPrevious, for example when
     * another ForwardingNode adopts this one via addChild.
     */
    private TreeItem2 previous;

    public ForwardingNode(TreeItem2 delegate) {
        // The superclass gets the delegate's name at construction, but getName below always asks
        // the delegate, so a later rename of the delegate shows through.
        super(delegate.getName());
        this.children = new ArrayList<>();
        this.delegate = delegate;
        this.previous = delegate.getPrevious();
    }

    @Override
    public String getName() {
        return this.delegate.getName();
    }

    @Override
    public void writeTo(CompactXmlWriter writer, String s) {
        // Writing is a no-op apart from the caller log, so a wrapper adds nothing to the
        // serialized output.
        DebugLog.logCaller();
    }

    @Override
    public void mergeFrom(ConfigNode item) {
        DebugLog.logCaller();
    }
    @Override
    public void load(NodeTree tree, TreeItem2 parent, Node2 node, Entry entry) {
        DebugLog.logCaller();
    }
    @Override
    void loadTree(Node2 node, Entry entry) {
        DebugLog.logCaller();
    }


    @Override
    public int count() {
        // Reports 0 whatever the child list holds; use hasChildren or getChildren for the real
        // local count.
        DebugLog.logCaller();
        return 0;
    }

    @Override
    public boolean hasChildren() {
        return !this.children.isEmpty();
    }

    @Override
    public List<TreeItem2> getChildren() {
        return this.children;
    }

    @Override
    public String getText() {
        return this.delegate.getText();
    }

    @Override
    public String getTooltip() {
        return this.delegate.getTooltip();
    }

    @Override
    public void setLabel(String s) {
        DebugLog.logCaller();
    }

    @Override
    public String toString() {
        return this.delegate.toString();
    }

    @Override
    public CreditRating rate(NodeGroup scope, Record record) {
        // Uses the inherited rating on this wrapper's own state instead of the delegate's, unlike
        // the neighbouring accessors.
        return super.rate(scope, record);
    }

    @Override
    public Ranker getRanker() {
        return this.delegate.getRanker();
    }

    @Override
    public double scale(double d, ChartErrors errors) {
        // Also taken from the superclass, not from the delegate.
        return super.scale(d, errors);
    }

    @Override
    public boolean hasFlag(int i) {
        return this.delegate.hasFlag(i);
    }

    @Override
    public boolean accepts(ThreatEntry entry) {
        return this.delegate.accepts(entry);
    }

    @Override
    void setFlag(int i) {
        this.delegate.setFlag(i);
    }

    @Override
    public void addChild(TreeItem2 child) {
        // Null children are silently ignored, so the list never holds null.
        if (child == null) {
            return;
        }
        this.children.add(child);
        // Re-points the child's back-link at this wrapper, so walking up from the child reaches
        // the wrapper and not the delegate.
        child.setPrevious(this);
    }

    @Override
    public void insertChild(int i, TreeItem2 child) {
        if (child == null) {
            return;
        }
        // Index rules are those of ArrayList.add(int, E): 0 to size inclusive, anything else
        // throws IndexOutOfBoundsException before setPrevious runs.
        this.children.add(i, child);
        child.setPrevious(this);
    }

    @Override
    public void attach(TreeItem2 node) {
        super.attach(node);
    }

    @Override
    public Icon getIcon() {
        return this.delegate.getIcon();
    }

    @Override
    public boolean isBlocked() {
        return this.delegate.isBlocked();
    }

    @Override
    public boolean isDirty() {
        return this.delegate.isDirty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another ForwardingNode can be equal, and only when both names are non-null and
        // equal; two wrappers with null names are unequal even to each other, though a wrapper is
        // always equal to itself.
        if (o == null || getClass() != o.getClass()) return false;
        TreeItem2 that = (TreeItem2) o;
        if (this.getName() != null && that.getName() != null) {
            return this.getName().equals(that.getName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Taken from the delegate rather than from the name used in equals.
        return this.delegate.hashCode();
    }



    @Override
    public ItemSet resolveStyle(NodeGroup scope) {
        return this.delegate.resolveStyle(scope);
    }

    @Override
    public void attach(NodeGroup scope, ItemSet items) {
        this.delegate.attach(scope, items);
    }

    @Override
    public void accept(Assignment assignment, NodeGroup scope, boolean flag) {
        this.delegate.accept(assignment, scope, flag);
    }

    @Override
    public SettingsNode getSettings() {
        return this.delegate.getSettings();
    }

    @Override
    public int getOrder() {
        return this.delegate.getOrder();
    }

    @Override
    public void setSettings(SettingsNode settings) {
        DebugLog.logCaller();
        // Logs the caller, then still forwards, so the settings do change on the delegate.
        this.delegate.setSettings(settings);
    }

    @Override
    public double weighRatio(NodeGroup scope, Record record) {
        return this.delegate.weighRatio(scope, record);
    }

    @Override
    public boolean matchAny(SelectionState state, ChartErrors errors) {
        return this.delegate.matchAny(state, errors);
    }

    @Override
    void setClause(ClauseWrapper clause) {
        this.delegate.setClause(clause);
    }

    @Override
    public void setPrevious(TreeItem2 previous) {
        // Changes only the wrapper's link; the delegate's own previous is not touched.
        this.previous = previous;
    }

    @Override
    public boolean isVisible() {
        return this.delegate.isVisible();
    }

    @Override
    public boolean isExpanded() {
        return this.delegate.isExpanded();
    }

    @Override
    public void setHint(String s) {
    }

    @Override
    public Severity getImportance2() {
        return this.delegate.getImportance2();
    }

    @Override
    public void setImportance(Severity severity) {
        this.delegate.setImportance(severity);
    }

    @Override
    public Policy getPolicy() {
        return this.delegate.getPolicy();
    }

    @Override
    public void setPolicy(Policy policy) {
        this.delegate.setPolicy(policy);
    }

    @Override
    public void apply(Layout layout) {
        this.delegate.apply(layout);
    }

    @Override
    public Layout getLayout() {
        return this.delegate.getLayout();
    }

    @Override
    public int getDepth() {
        return this.delegate.getDepth();
    }

    @Override
    void setLevel(int i) {
        this.delegate.setLevel(i);
    }

    @Override
    public void setHidden(boolean flag) {
        this.delegate.setHidden(flag);
    }

    @Override
    public void setTransient(boolean flag) {
        this.delegate.setTransient(flag);
    }

    @Override
    public void setMovable(boolean flag) {
        this.delegate.setMovable(flag);
    }

    @Override
    public int initialize() {
        return this.delegate.initialize();
    }

    @Override
    public void updateWeights(int i) {
        this.delegate.updateWeights(i);
    }

    @Override
    public TreeItem2 getPrevious() {
        return this.previous;
    }

    @Override
    public boolean isSelectable() {
        return this.delegate.isSelectable();
    }

    @Override
    public void accept(Match match) {
        this.delegate.accept(match);
    }

    @Override
    public int getSize(int i) {
        return this.delegate.getSize(i);
    }

    @Override
    public void setEnabled(boolean flag) {
        this.delegate.setEnabled(flag);
    }

    @Override
    public int getIndex() {
        return this.delegate.getIndex();
    }
    @Override
    public ClauseKind getMode2() {
        return this.delegate.getMode2();
    }

    @Override
    public void setDepth(int i) {
        this.delegate.setDepth(i);
    }
    @Override
    public boolean isActive(NodeGroup scope) {
        return this.delegate.isActive(scope);
    }

    @Override
    void getListeners() {
        this.delegate.getListeners();
    }

    @Override
    public String finish() {
        return this.delegate.finish();
    }

    @Override
    public void dispose(NodeGroup scope) {
        this.delegate.dispose(scope);
    }

    @Override
    public void release(NodeGroup scope) {
        this.delegate.release(scope);
    }

    @Override
    public TreeItem2 getSelf() {
        // Returns the wrapper itself; use getDelegate for the wrapped node.
        return this;
    }

    @Override
    void setChildArray(TreeItem2[] nodes) {
        this.delegate.setChildArray(nodes);
    }

    @Override
    public TreeItem2[] getChildArray() {
        return this.delegate.getChildArray();
    }

    @Override
    public boolean isEditable() {
        return this.delegate.isEditable();
    }

    @Override
    void computeSize() {
        this.delegate.computeSize();
    }

    @Override
    public Double getValue() {
        return this.delegate.getValue();
    }

    @Override
    public int compareTo(TreeItem2 other) {
        return this.delegate.compareTo(other);
    }

    @Override
    public void renameIn(String s) {
        this.delegate.renameIn(s);
    }

    @Override
    boolean acceptsEntry(ThreatEntry entry) {
        return this.delegate.acceptsEntry(entry);
    }

    @Override
    void appliesTo(RuleSet ruleSet) {
        this.delegate.appliesTo(ruleSet);
    }

    @Override
    public List<String> getNames() {
        return this.delegate.getNames();
    }

    @Override
    public void setFile(String s) {
        // The name is normalized before it reaches the delegate, so the delegate stores
        // NameNormalizer's form and not the raw argument.
        this.delegate.setFile(NameNormalizer.normalize(s));
    }

    @Override
    public String getLevelName() {
        return this.delegate.getLevelName();
    }

    @Override
    public boolean isRoot() {
        return this.delegate.isRoot();
    }

    @Override
    public boolean isVisited() {
        return this.delegate.isVisited();
    }

    @Override
    public void removeChild(String s) {
        // Read once before the loop; when it is true, the loop returns after looking at the first
        // child, so only a first-position match can be removed.
        boolean debug = Evaluator.isDebugMode();
        int listSize=0;
        while (listSize < this.children.size()) {
            // Removes only the first child with that name and stops, so duplicates after it
            // remain.
            if (this.children.get(listSize).getName().equals(s)) {
                this.children.remove(listSize);
                return;
            }
            listSize++;

            if(debug){
                return;
            }
        }


    }

    @Override
    public TreeItem2 getDelegate() {
        return delegate;
    }

    @Override
    public TreeNode2 getLink() {
        // The link is the local previous pointer, not the delegate's.
        return getPrevious();
    }
}
