/*
 * A catalogue node that hands nearly every call to its TreeItem2 branch: texts, icon, rating,
 * scoring, style, attaching and acceptance. Without a branch it answers with a fixed fallback
 * instead. It has no children and no body of its own. Its layout and rules are its own fields.
 * refreshState or initialize makes the layout the branch's layout object, and finish registers the
 * parent's body as a user of the branch.
 */
package app.tree;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

/**
 * A catalogue node that stands for an item of the node tree (its branch): it is rated as the
 * tree rates the item, and shows under the catalogue node it was added to.
 */
public class FieldNode extends Node {

    private final Catalog owner;
    private final TreeItem2 branch;
    /**
     * When set, these take precedence over the branch's text and tooltip.
     */
    private String text;
    private String label;
    /**
     * Starts empty; refreshState swaps in the branch's layout and apply sets one explicitly, and
     * setFlag changes whichever object is current.
     */
    private Layout layout = new Layout();
    private final Rules rules = new Rules();

    public FieldNode(Catalog owner, String key, TreeItem2 branch) {
        this.owner = owner;
        this.branch = branch;
        // A null key leaves the name unset, so getKey falls back to the branch's key.
        if (key != null) {
            setName(key);
        }
    }

    @Override
    public TreeItem2 getBranch() {
        return branch;
    }

    @Override
    public ConfigNode getBody() {
        return null;
    }

    @Override
    public NodeKind getSpec() {
        return NodeKind.Reference;
    }

    @Override
    public void setSpec(NodeKind spec) {
        // Only logs; the kind is not changed and getSpec keeps returning Reference.
        DebugLog.logPair(getKey(), spec);
    }

    @Override
    public Catalog getStore() {
        return owner;
    }

    @Override
    public String getKey() {
        // A set name wins; for example, built with a null key and a branch keyed "X", this returns
        // "X".
        return super.getKey() == null && branch != null ? branch.getKey() : super.getKey();
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        if (text != null) {
            return text;
        }
        // Fallback chain: own text, then the branch's text, then the key.
        return branch == null ? getKey() : branch.getText();
    }

    @Override
    public String getTooltip() {
        if (label != null) {
            return label;
        }
        // Fallback chain: own label, then the branch's tooltip, then getText.
        return branch == null ? getText() : branch.getTooltip();
    }

    @Override
    public void setLabel(String name) {
        this.label = name;
    }

    @Override
    public Icon getIcon() {
        return branch == null ? null : branch.getIcon();
    }

    /** A field refers to a tree item, so it always counts as one to check. */
    @Override
    public boolean isDirty() {
        return true;
    }

    @Override
    public String toString() {
        return String.valueOf(getText());
    }

    @Override
    public void refreshState() {
        // With a branch, the field then shares the branch's layout object, so later setFlag calls
        // change the branch's layout too.
        layout = branch == null ? new Layout() : branch.getLayout();
    }

    @Override
    public void assignValue(CompactXmlWriter writer, String path) {
        // Writes the branch's key rather than the field's own name whenever a branch exists.
        writer.stringProperty(path, branch == null ? getKey() : branch.getKey());
    }

    @Override
    public void writeTo(CompactXmlWriter writer, String lang) {
        writer.stringProperty(lang, branch == null ? getKey() : branch.getKey());
    }

    /** Stores the value for the branch in the scope, as the tree stores it for its item. */
    @Override
    public void render(NodeGroup context, Record record, CellValue out, ScoreEvaluator2 services) {
        // With either missing, out is left as the caller passed it.
        if (branch != null && services != null) {
            services.getLookup().assignStrength(branch, record, out, false);
        }
    }

    @Override
    public int computeSize() {
        Node parent = getParentNode();
        // One more than the parent's size, or 1 for a field with no parent.
        return parent == null ? 1 : parent.computeSize() + 1;
    }

    @Override
    public boolean isReady() {
        return branch != null;
    }

    @Override
    public boolean canEnter(NodeGroup context) {
        return branch != null && context.isAccessibleMethod(branch);
    }

    @Override
    public boolean isSelectable() {
        return branch != null && branch.isSelectable();
    }

    @Override
    public ItemSet resolveStyle(NodeGroup context) {
        return branch == null ? null : branch.resolveStyle(context);
    }

    @Override
    public void attach(NodeGroup context, ItemSet style) {
        if (branch != null) {
            branch.attach(context, style);
        }
    }

    @Override
    public void accept(Assignment assignment, NodeGroup scope, boolean deep) {
        if (branch != null) {
            branch.accept(assignment, scope, deep);
        }
    }

    @Override
    public double measure(ScoreEvaluator2 services, Record record, Record other) {
        // Without a branch this returns -2; with one, services is used without a null check, so
        // callers must supply it.
        return branch == null ? -2 : services.getLookup().scoreNode(branch, record, other);
    }

    @Override
    public List<Node> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public List<Node> collectChildren(boolean includeHidden, boolean includeSelf, boolean includeEditable, boolean includeTerminal) {
        return Collections.emptyList();
    }

    @Override
    public void apply(Layout layout) {
        this.layout = layout == null ? new Layout() : layout;
    }

    @Override
    public void setFlag(ItemAttribute flag) {
        layout.setFlag(flag);
    }

    @Override
    public Layout getLayout() {
        return layout;
    }

    @Override
    public ClauseKind getMode() {
        return layout.getClause();
    }

    @Override
    public Debug getRenderer() {
        return null;
    }

    @Override
    public boolean accepts(ThreatEntry entry) {
        return branch != null && branch.accepts(entry);
    }

    @Override
    public double scale(double cellWidth, ChartErrors errors) {
        return branch == null ? -1 : branch.scale(cellWidth, errors);
    }

    @Override
    public Outcome findMatch(ScoreEvaluator2 services, Record record) {
        // services.getScope() is called before evaluate's null check, so services must not be null
        // here.
        return evaluate(services.getScope(), record, services);
    }

    /** The rating the tree gives the branch for the record. */
    @Override
    public Outcome evaluate(NodeGroup context, Record record, ScoreEvaluator2 services) {
        // Any missing input gives Outcome.NONE instead of an exception.
        if (branch == null || record == null || services == null) {
            return Outcome.NONE;
        }
        // The outcome carries no node, only the lookup's result for this branch and record.
        return new Outcome(null, services.getLookup().resultFor(branch, record));
    }

    @Override
    public void update(ScoreEvaluator2 services, Record record, boolean recursive, boolean selected) {
        if (branch != null && services != null) {
            services.getLookup().propagate(branch, record, selected);
        }
    }

    @Override
    public double weigh(NodeGroup context, Record record) {
        return branch == null ? 0 : branch.weighRatio(context, record);
    }

    @Override
    Rules getDefaultStyle() {
        // Default and current style are the same Rules object, so additions from applyStyle show
        // in both.
        return rules;
    }

    @Override
    public Rules getStyle() {
        return rules;
    }

    @Override
    public void initialize() {
        refreshState();
    }

    @Override
    protected void applyStyle(Rules style) {
        rules.addAll(style);
    }

    @Override
    public void finish() {
        Node parent = getParentNode();
        // A parent without a body, such as another FieldNode, whose getBody is null, leads to no
        // registration.
        if (branch != null && parent != null && parent.getBody() != null) {
            branch.addUser(parent.getBody());
        }
    }
}
