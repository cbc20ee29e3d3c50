package app.tree;

import java.util.ArrayList;
import java.util.List;

/** A source that a reading can name, in the tree of sources that reports print indented by depth. */
public class Choice {

    /** How far below a root source this one stands: 0 for a root. */
    public final int depth;
    private final String label;
    private final List<Choice> children = new ArrayList<>();

    /** Creates a source below the given parent, or a root source if the parent is null. */
    public Choice(Choice parent, String label) {
        this.label = label;
        // Fixed when the source is made: a root is 0 and its children are 1.
        this.depth = parent == null ? 0 : parent.depth + 1;
        if (parent != null) {
            // The child registers itself, so children are listed in the order they were created.
            parent.children.add(this);
        }
    }

    public String label() {
        return label;
    }

    public List<Choice> children() {
        // The live list, so changes made by a caller change the tree.
        return children;
    }

    @Override
    public String toString() {
        return label;
    }
}
