package app.tree;

import java.awt.Color;
import java.util.ArrayList;

public class ReportNode
{
    private final TextStyle style;

    private Color color;

    private final String label;

    private final ArrayList<ReportNode> children;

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
