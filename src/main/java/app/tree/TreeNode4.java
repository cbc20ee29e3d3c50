package app.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A cell of a report table: a text in a style, or a group of such cells shown one below the other
 * (see {@link TreeReportBuilder}, {@link MultiSink}).
 */
public class TreeNode4 {

    private final TextStyle style;
    private final String label;
    private List<TreeNode4> children;

    /** A cell that groups the cells added to it. */
    public TreeNode4() {
        // Plain style and an empty label; only addChild makes it a group.
        this(TextStyle.plain, "");
    }

    public TreeNode4(TextStyle style, String label) {
        this.style = style;
        this.label = label;
    }

    public void addChild(TreeNode4 child) {
        // The list is made on the first child, so a cell of text keeps null children and callers
        // must check for null.
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    /** The cells of a group; null for a cell of text. */
    public List<TreeNode4> getChildren() {
        return children;
    }

    public String getLabel() {
        return label;
    }

    public TextStyle getStyle() {
        return style;
    }

    /** A cell has no colour of its own: its text takes the colour of its style. */
    public Color getColor() {
        return null;
    }
}
