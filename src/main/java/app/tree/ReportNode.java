package app.tree;

import java.awt.Color;
import java.util.ArrayList;

public class ReportNode
{
    private final TextStyle style;

    private Color color;

    private final String label;

    private final ArrayList<ReportNode> children;

    private boolean container;

    public ReportNode(TextStyle style, String label)
    {
        this.style = style;
        this.label = label;
        children = null;
    }

    public ReportNode()
    {
        style = null;
        label = null;
        children = new ArrayList<ReportNode>();
    }

    public void addChild(ReportNode node)
    {
        children.add(node);
    }

    /**
     * A node of a tree of titles (see ClassDocWriter): a container is shown only when some node below it is not a
     * container.
     */
    public ReportNode(boolean container, String label)
    {
        style = TextStyle.plain;
        this.label = label;
        this.container = container;
        children = new ArrayList<ReportNode>();
    }

    /** Adds a node below this one and returns it. */
    public ReportNode addChild(boolean container, String label)
    {
        ReportNode node = new ReportNode(container, label);
        children.add(node);
        return node;
    }

    /** Whether the node is shown: it is no container, or a node below it is shown. */
    public boolean hasContent()
    {
        if (!container) {
            return true;
        }
        for (ReportNode child : children) {
            if (child.hasContent()) {
                return true;
            }
        }
        return false;
    }

    public TextStyle getStyle()
    {
        return style;
    }

    public Color getColor()
    {
        return color;
    }

    public String getLabel()
    {
        return label;
    }

    public ArrayList<ReportNode> getChildren()
    {
        return children;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
