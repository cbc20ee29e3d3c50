/*
 * Stands for another catalogue node that it finds by name on every call, so a link can be read
 * before its target and always follows the node the catalogue holds under that name at the time.
 * Almost every query and command is passed on to that node. While the name finds nothing, each
 * method falls back to a fixed answer instead: null, the target's name, false, zero or a negative
 * number, Outcome.NONE, or an empty Layout or Rules. parse builds a link from its element and
 * registers it with the catalogue, and initialize registers it again for as long as the target is
 * still missing.
 */
package app.tree;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

/**
 * A link from a catalogue node to another node of the catalogue, found by its name when it
 * is needed, so that the link can be read before its target. It stands for its target's
 * node: it is blocked, and what it is asked it answers from that node.
 */
public class LinkNode extends Node {

    /** The attribute of a link element that says whether the link shows. */
    private static final String VISIBLE = "visible";

    /**
     * The catalogue that resolves the target's name on every call; it is also what getStore
     * returns.
     */
    private final Catalog owner;
    private final String targetName;
    /**
     * False until set; parse takes it from the element's visible attribute and uses false when the
     * attribute is absent.
     */
    private boolean visibleLink;

    public LinkNode(Catalog owner, String targetName) {
        this.owner = owner;
        this.targetName = targetName;
    }

    /** Reads a link from its element, whose text names the target, and registers it with the catalogue. */
    public static LinkNode parse(Catalog catalog, Node2 node) {
        // The trimmed text is the target's name, so an element reading " pump " looks up "pump".
        LinkNode link = new LinkNode(catalog, node.getText().trim());
        link.setVisibleLink(node.getBooleanAttr(VISIBLE, false));
        catalog.registerLink(link);
        return link;
    }

    public String getTargetName() {
        return targetName;
    }

    public boolean isVisibleLink() {
        return visibleLink;
    }

    public void setVisibleLink(boolean visibleLink) {
        this.visibleLink = visibleLink;
    }

    /** The node the link leads to, or null while the catalogue has none of that name. */
    private Node target() {
        // Nothing is cached, so a target added or replaced after the link was read is found on the
        // next call.
        Node node = owner.getItem(targetName);
        // A catalogue that answers the name with this link itself counts as having no target;
        // otherwise every method that passes a call on would call itself without end.
        return node == this ? null : node;
    }

    @Override
    public ConfigNode getBody() {
        Node target = target();
        return target == null ? null : target.getBody();
    }

    @Override
    public TreeItem2 getBranch() {
        Node target = target();
        return target == null ? null : target.getBranch();
    }

    @Override
    public boolean isBlocked() {
        return true;
    }

    @Override
    public NodeKind getSpec() {
        return NodeKind.ControlLink;
    }

    @Override
    public void setSpec(NodeKind spec) {
        // The kind is never changed, and getSpec keeps answering ControlLink; the request only
        // goes to the debug log with the target's name.
        DebugLog.logPair(targetName, spec);
    }

    @Override
    public Catalog getStore() {
        return owner;
    }

    @Override
    public String getKey() {
        // The key is the target's name, so the link and its target share the same key.
        return targetName;
    }

    @Override
    public String getText() {
        Node target = target();
        // While the target is missing, the link shows the name it is waiting for.
        return target == null ? targetName : target.getText();
    }

    @Override
    public String getTooltip() {
        Node target = target();
        return target == null ? targetName : target.getTooltip();
    }

    @Override
    public void setLabel(String name) {
        Node target = target();
        if (target != null) {
            target.setLabel(name);
        }
    }

    @Override
    public Icon getIcon() {
        Node target = target();
        return target == null ? null : target.getIcon();
    }

    @Override
    public String toString() {
        // String.valueOf turns a null text from the target into "null" rather than returning null.
        return String.valueOf(getText());
    }

    @Override
    public void refreshState() {
        Node target = target();
        if (target != null) {
            target.refreshState();
        }
    }

    @Override
    public void assignValue(CompactXmlWriter writer, String path) {
        // Only the target's name is written, never the target's content, so reading the file back
        // gives a link again.
        writer.stringProperty(path, targetName);
    }

    @Override
    public void writeTo(CompactXmlWriter writer, String lang) {
        writer.stringProperty(lang, targetName);
    }

    @Override
    public void render(NodeGroup context, Record record, CellValue out, ScoreEvaluator2 services) {
        Node target = target();
        if (target != null) {
            target.render(context, record, out, services);
        }
    }

    @Override
    public int computeSize() {
        // Counted from the link's own place in the tree, not the target's: one more than its
        // parent's size, or 1 at the top; a parent of size 3 gives 4.
        Node parent = getParentNode();
        return parent == null ? 1 : parent.computeSize() + 1;
    }

    @Override
    public boolean isReady() {
        Node target = target();
        return target != null && target.isReady();
    }

    @Override
    public boolean canEnter(NodeGroup context) {
        Node target = target();
        return target != null && target.canEnter(context);
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public ItemSet resolveStyle(NodeGroup context) {
        Node target = target();
        return target == null ? null : target.resolveStyle(context);
    }

    @Override
    public void attach(NodeGroup context, ItemSet style) {
        Node target = target();
        if (target != null) {
            target.attach(context, style);
        }
    }

    @Override
    public void accept(Assignment assignment, NodeGroup scope, boolean deep) {
        Node target = target();
        if (target != null) {
            target.accept(assignment, scope, deep);
        }
    }

    @Override
    public double measure(ScoreEvaluator2 services, Record record, Record other) {
        Node target = target();
        // Without a target the measure is -2.
        return target == null ? -2 : target.measure(services, record, other);
    }

    /** A link has no children of its own; those of its target show under the target. */
    @Override
    public List<Node> getChildren() {
        // Always empty, whatever the target holds.
        return Collections.emptyList();
    }

    @Override
    public List<Node> collectChildren(boolean includeHidden, boolean includeSelf, boolean includeEditable, boolean includeTerminal) {
        // Empty for every combination of flags.
        return Collections.emptyList();
    }

    @Override
    public void apply(Layout layout) {
        Node target = target();
        if (target != null) {
            target.apply(layout);
        }
    }

    @Override
    public void setFlag(ItemAttribute flag) {
        Node target = target();
        if (target != null) {
            target.setFlag(flag);
        }
    }

    @Override
    public Layout getLayout() {
        Node target = target();
        // Without a target, each call builds a new Layout, so nothing set on that Layout is kept;
        // getMode reads its clause from it.
        return target == null ? new Layout() : target.getLayout();
    }

    @Override
    public ClauseKind getMode() {
        return getLayout().getClause();
    }

    @Override
    public Debug getRenderer() {
        Node target = target();
        return target == null ? null : target.getRenderer();
    }

    @Override
    public boolean accepts(ThreatEntry entry) {
        Node target = target();
        return target != null && target.accepts(entry);
    }

    @Override
    public double scale(double cellWidth, ChartErrors errors) {
        Node target = target();
        // Without a target the scale is -1.
        return target == null ? -1 : target.scale(cellWidth, errors);
    }

    @Override
    public Outcome findMatch(ScoreEvaluator2 services, Record record) {
        Node target = target();
        return target == null ? Outcome.NONE : target.findMatch(services, record);
    }

    @Override
    public Outcome evaluate(NodeGroup context, Record record, ScoreEvaluator2 services) {
        Node target = target();
        return target == null ? Outcome.NONE : target.evaluate(context, record, services);
    }

    @Override
    public void update(ScoreEvaluator2 services, Record record, boolean recursive, boolean selected) {
        Node target = target();
        if (target != null) {
            target.update(services, record, recursive, selected);
        }
    }

    @Override
    public double weigh(NodeGroup context, Record record) {
        Node target = target();
        // Without a target the weight is 0.
        return target == null ? 0 : target.weigh(context, record);
    }

    @Override
    Rules getDefaultStyle() {
        Node target = target();
        // Without a target, each call returns new Rules, and so does getStyle.
        return target == null ? new Rules() : target.getDefaultStyle();
    }

    @Override
    public Rules getStyle() {
        Node target = target();
        return target == null ? new Rules() : target.getStyle();
    }

    @Override
    public void initialize() {
        // A link whose target has been found is not registered again.
        if (target() == null) {
            owner.registerLink(this);
        }
    }

    @Override
    protected void applyStyle(Rules style) {
        Node target = target();
        if (target != null) {
            target.applyStyle(style);
        }
    }

    @Override
    public void finish() {
        Node target = target();
        if (target != null) {
            target.finish();
        }
    }
}
