package app.tree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * The drawing surface of the graph views: the views clear it, draw their boxes, lines and texts into it in their own
 * coordinates, and refresh it, which sizes it to what is drawn at its zoom and repaints it. The boxes are kept by the
 * object that each one shows, for hit tests and recolouring.
 */
class Checks extends JPanel {
    /* Opaque guard that the layout loops of the graph views test; it is set only on paths that are never taken. */
    private static String[] markers;

    /**
     * Both the painted scale and the size set by refreshView use this, so a change shows only
     * after refreshView.
     */
    double zoom = 1.0;

    final Font font;

    final FontMetrics metrics;

    final Font labelFont;

    final FontMetrics labelMetrics;

    /**
     * Keyed by the data object. A second node for the same data replaces the map entry, but both
     * boxes stay in the shapes and are both drawn.
     */
    final Map<Object, LabeledBox> boxes = new LinkedHashMap<>();

    private final List<BaseShape> shapes = new ArrayList<>();

    /**
     * This size holds only until the first refreshView replaces it.
     */
    Checks(int width, int height) {
        setBackground(Color.white);
        setPreferredSize(new Dimension(width, height));
        font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        metrics = getFontMetrics(font);
        labelFont = font.deriveFont(Font.BOLD);
        labelMetrics = getFontMetrics(labelFont);
    }

    static String[] markers() {
        return markers;
    }

    static String[] getMarkers() {
        return markers;
    }

    static String[] current() {
        return markers;
    }

    static String[] getLabels() {
        return markers;
    }

    static void report(String[] value) {
        markers = value;
    }

    double getZoom() {
        return zoom;
    }

    /**
     * The zoom at which all that is drawn fills the viewport that shows the surface, or the zoom now set while the
     * surface is in no viewport or shows nothing.
     */
    double fitZoom() {
        Dimension size = getPreferredSize();
        // With nothing drawn, refreshView leaves a size of ceil(1 * zoom), which is 1 at a zoom up
        // to 1. Sizes of 1 or less therefore count as empty, and the guard also avoids dividing by
        // zero.
        if (!(getParent() instanceof JViewport) || size.width <= 1 || size.height <= 1) {
            return zoom;
        }
        Dimension view = getParent().getSize();
        // The preferred size is already scaled, so the fit is relative to the current zoom. For
        // example, 800x400 at zoom 1 in a 400x400 viewport gives min(0.5, 1) = 0.5.
        return zoom * Math.min((double) view.width / size.width, (double) view.height / size.height);
    }

    /** Forgets all that was drawn. */
    void clearView() {
        // Does not resize or repaint the surface; refreshView has to follow.
        shapes.clear();
        boxes.clear();
    }

    /** Sizes the surface to what is drawn, at its zoom, and repaints it. */
    void refreshView() {
        Rectangle bounds = new Rectangle();
        for (BaseShape shape : shapes) {
            shape.expandBounds(bounds);
        }
        // The extra 1 keeps the pixel on the far edge inside the surface. For example, bounds
        // reaching 99 at zoom 2 give ceil(100 * 2) = 200.
        setPreferredSize(new Dimension((int) Math.ceil((bounds.x + bounds.width + 1) * zoom),
                (int) Math.ceil((bounds.y + bounds.height + 1) * zoom)));
        // Revalidating lets an enclosing scroll pane pick up the new preferred size.
        revalidate();
        repaint();
    }

    /** A labelled box centred on (centerX, centerY) that shows data; a null colour leaves out its border or fill. */
    void drawNode(int centerX, int centerY, int width, int height, String label, Color border, Color fill,
            Object data) {
        LabeledBox box = new LabeledBox(this, centerX, centerY, width, height, label == null ? "" : label, border,
                fill, data);
        shapes.add(box);
        // Later hit tests and recolouring find the box by this key.
        boxes.put(data, box);
    }

    void drawLine(int startX, int startY, int endX, int endY, Color color) {
        shapes.add(new LineElement(this, startX, startY, endX, endY, color));
    }

    void drawBox(int x, int y, int width, int height, Color border, Color fill) {
        shapes.add(new RectangleShape(this, x, y, width, height, border, fill));
    }

    void drawText(String text, int x, int y) {
        shapes.add(new TextLabel2(this, text == null ? "" : text, x, y));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Works on a copy, so the scale and rendering hints do not leak into what else is painted
        // with g. The copy is disposed in finally.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Shapes keep their own coordinates; the zoom is applied only here.
            g2.scale(zoom, zoom);
            for (BaseShape shape : shapes) {
                shape.draw(g2);
            }
        } finally {
            g2.dispose();
        }
    }
}
