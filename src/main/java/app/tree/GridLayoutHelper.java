/*
 * Stacks a container's visible components top to bottom, each at its preferred height and as wide
 * as the container less an hgap margin on each side, with vgap above the first, between each pair
 * and below the last; the size methods report the space this layout takes.
 */
package app.tree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the components of a form out one under the other, each at its preferred height and as wide as the
 * container, with a horizontal margin and a vertical gap between them.
 */
public class GridLayoutHelper implements LayoutManager {
    private final int hgap;
    private final int vgap;

    public GridLayoutHelper(int hgap, int vgap) {
        this.hgap = hgap;
        this.vgap = vgap;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    /**
     * For example, two visible components of heights 20 and 30, widest 100, with hgap 5, vgap 4
     * and no insets give 110 by 62 (4+20+4+30+4).
     */
    private Dimension size(Container parent, boolean preferred) {
        int width = 0;
        int height = vgap;
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                width = Math.max(width, d.width);
                height += d.height + vgap;
            }
        }
        Insets in = parent.getInsets();
        return new Dimension(width + 2 * hgap + in.left + in.right, height + in.top + in.bottom);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int width = parent.getWidth() - in.left - in.right - 2 * hgap;
        int y = in.top + vgap;
        // Hidden components get neither bounds nor a gap, as in size, so the preferred size
        // matches what is laid out here.
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                int h = c.getPreferredSize().height;
                c.setBounds(in.left + hgap, y, width, h);
                y += h + vgap;
            }
        }
    }
}
