package app.tree;

import java.util.HashMap;
import java.util.Map;

/**
 * Which nodes a node group (a document of the project) takes in. A node is marked by hand as taken in (YES) or left
 * out (NO); a node without a mark takes the decision of its nearest marked parent, and is not decided (Dots) where
 * none is marked.
 */
public class Assignment {
    private final NodeGroup owner;
    /** The marks set by hand: true taken in, false left out. */
    private final Map<Object, Boolean> marks = new HashMap<>();
    /** The decisions worked out from the marks of the parents, until a mark changes. */
    private final Map<TreeNode2, Decision> inherited = new HashMap<>();

    public Assignment(NodeGroup owner) {
        this.owner = owner;
    }

    /** Marks the node as taken in or left out. */
    public void assign(Object node, boolean taken) {
        if (node == null) {
            return;
        }
        marks.put(node, taken);
        // A new mark can change what every descendant inherits, so all worked-out decisions are
        // dropped.
        inherited.clear();
    }

    public void setStyle(TreeNode2 node, boolean taken) {
        assign(node, taken);
    }

    public void setActive(Object node, boolean taken) {
        assign(node, taken);
    }

    /** A node that is visited takes the given mark. */
    public void visit(ConfigNode node, boolean taken) {
        assign(node, taken);
    }

    public Decision decide(TreeNode2 node) {
        if (node == null) {
            return Decision.Dots;
        }
        // A node's own mark comes before anything inherited.
        Boolean mark = marks.get(node);
        if (mark != null) {
            return mark ? Decision.YES : Decision.NO;
        }
        Decision decision = inherited.get(node);
        if (decision == null) {
            // Climbs to the parent. Where the parent is null, the answer is Dots, since
            // decide(null) gives Dots.
            decision = decide(node.getParentNode());
            // The result is cached for this node; each ancestor is cached by its own call.
            inherited.put(node, decision);
        }
        return decision;
    }

    public Decision evaluate(TreeNode2 node) {
        return decide(node);
    }

    public Decision evaluateMethod(TreeNode2 method) {
        return decide(method);
    }

    public Decision evaluateField(TreeNode2 field) {
        return decide(field);
    }

    public Decision decisionFor(ConfigNode node) {
        return decide(node);
    }

    /** Whether the node is not left out. */
    public boolean accepts(TreeNode2 node) {
        // Undecided (Dots) nodes are accepted too.
        return decide(node) != Decision.NO;
    }

    public boolean canBeUsedFor(TreeNode2 node) {
        return accepts(node);
    }

    /** Whether the item is not left out by hand; a catalogue is, when none of its items is. */
    public boolean isAssigned(Object item) {
        if (item instanceof Catalog) {
            for (Object entry : ((Catalog) item).getItems()) {
                if (!isAssigned(entry)) {
                    return false;
                }
            }
            // An empty catalogue counts as assigned.
            return true;
        }
        // Only a mark of false counts against the item; an unmarked item is assigned.
        return !Boolean.FALSE.equals(marks.get(item));
    }

    /** Removes every mark. */
    public void clear() {
        marks.clear();
        // Both maps are emptied, so no decision worked out from an old mark survives.
        inherited.clear();
    }

    /** Forgets the decisions worked out from the parents, after the tree has changed. */
    public void reset() {
        inherited.clear();
    }

    public void refresh() {
        reset();
    }
}
