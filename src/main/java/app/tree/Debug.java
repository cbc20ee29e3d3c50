package app.tree;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The condition under which a catalogue node, or a whole catalogue, applies to a node group:
 * a selector over the group's rule context, or the name of a flag that the context must set.
 * It also names the tags, axes and rules the node stands for in reports.
 */
public class Debug {

    private final Selector selector;
    private final String flag;
    private final Set<TreeNode5> tags = new LinkedHashSet<>();
    private final Set<CatalogKey> axes = new LinkedHashSet<>();

    public Debug(Selector selector) {
        this.selector = selector;
        this.flag = null;
    }

    public Debug(String flag) {
        this.selector = null;
        this.flag = flag;
    }

    /** Reads the condition from its element: a selector when it holds one, else the flag its text names. */
    public static Debug parse(Attributes element) {
        // A null element gives no condition at all, not one that always holds.
        if (element == null) {
            return null;
        }
        Selector selector = Selector.parse(element);
        // A selector takes precedence. Without one, the element's text becomes the flag, even when
        // it is empty.
        return selector != null ? new Debug(selector) : new Debug(element.getText());
    }

    /** Whether the condition holds in the rule context. */
    public boolean isGroupEnabled(RuleContext context) {
        if (selector != null) {
            return selector.matches(context);
        }
        // A condition with no flag, or an empty one, always holds.
        return flag == null || flag.isEmpty() || context.hasFlag(flag);
    }

    /** Sets the flag of the condition in the rule context, so that the nodes depending on it apply there. */
    public void attach(RuleContext context) {
        // Only a non-empty flag is set. A selector condition sets nothing in the context.
        if (flag != null && !flag.isEmpty()) {
            context.setFlag(flag, true);
        }
    }

    /** 1 when the condition holds and items are left to score, else -1. */
    public double score(ItemList items, RuleContext context) {
        // An empty item list gives -1 even when the condition holds.
        return !items.isEmpty() && isGroupEnabled(context) ? 1.0 : -1.0;
    }

    public Set<TreeNode5> getTags() {
        return tags;
    }

    public Set<CatalogKey> getAxes() {
        return axes;
    }

    /** The range of the selector, or an empty rule set. */
    public RuleSet getRules() {
        // Without a selector, each call returns a new, empty rule set.
        return selector == null ? new RuleSet() : selector.extent();
    }

    @Override
    public String toString() {
        // With neither a selector nor a flag, this prints "null".
        return selector != null ? selector.toString() : String.valueOf(flag);
    }
}
