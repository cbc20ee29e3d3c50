/*
 * Draws a Swing border as a rounded rectangle whose corner arcs are radius wide and high. It
 * always reserves 10 pixels on every side, whatever the radius.
 */
package app.tree;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public class RoundedBorder implements Border
{
    private int radius;

    public RoundedBorder(int radius)
    {
        this.radius = radius;
    }
 
    public Insets getBorderInsets(Component c)
    {
        return new Insets(10, 10, 10, 10);
    }
 
    public boolean isBorderOpaque()
    {
        return(true);
    }
 
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        // Width and height are reduced by one so the right and bottom strokes fall inside the
        // component's bounds.
        g.drawRoundRect(x, y, width - 1, height - 1, radius, radius);
    }
}
