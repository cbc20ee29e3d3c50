package app.tree;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * A drawing of figures (lines, rings, arcs, rectangles and texts) in its own coordinates, the base of the charts. It
 * keeps the extent of what is drawn, and renders the drawing into an image of any size.
 */
public class Canvas {
    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    /* Scratch image whose graphics measure texts. */
    private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    /* Opaque guard that the drawing loops test; it is set only on paths that are never taken. */
    private static String marker;

    private final List<Figure> figures = new ArrayList<>();
    /**
     * Infinite starting bounds let the first extendTo set the extent exactly.
     */
    private double minX = Double.POSITIVE_INFINITY;
    private double maxX = Double.NEGATIVE_INFINITY;
    private double minY = Double.POSITIVE_INFINITY;
    private double maxY = Double.NEGATIVE_INFINITY;

    public Canvas() {
    }

    static String getMarker() {
        return marker;
    }

    static String marker() {
        return marker;
    }

    static String placeholder() {
        return marker;
    }

    static String defaultLabel() {
        return marker;
    }

    static void note(String value) {
        marker = value;
    }

    static Font fontOf(Canvas canvas) {
        return FONT;
    }

    static FontMetrics fontMetricsOf(Canvas canvas) {
        // All canvases measure text on one shared scratch image, so sizes do not depend on the
        // image that is later drawn.
        return MEASURE.getFontMetrics(FONT);
    }

    static FontRenderContext renderContextOf(Canvas canvas) {
        return MEASURE.getFontRenderContext();
    }

    static void includePoint(Canvas canvas, double x, double y) {
        canvas.extendTo(x, y);
    }

    /** Widens the extent of the drawing to hold the point. */
    void extendTo(double x, double y) {
        extendTo(x, x, y, y);
    }

    /** Widens the extent of the drawing to hold the box from (x0, y0) to (x1, y1), in either order. */
    void extendTo(double x0, double x1, double y0, double y1) {
        // Either corner may come first: x0 = 5 with x1 = 2 widens the x extent to cover 2 to 5.
        minX = Math.min(minX, Math.min(x0, x1));
        maxX = Math.max(maxX, Math.max(x0, x1));
        minY = Math.min(minY, Math.min(y0, y1));
        maxY = Math.max(maxY, Math.max(y0, y1));
    }

    void drawLine(double width, Color color, double x0, double y0, double x1, double y1) {
        figures.add(new LineFigure(this, width, color, x0, y0, x1, y1));
    }

    /** A circle line of the given width round (mx, my). */
    void drawLine(double width, Color color, double mx, double my, double r) {
        figures.add(new RingFigure(this, width, color, mx, my, r));
    }

    /** A filled slice of the circle round (mx, my), from angle start to angle stop (radians). */
    void drawSegment(Color color, double mx, double my, double r, double start, double stop) {
        figures.add(new ArcFigure(this, color, mx, my, r, start, stop));
    }

    void fillRect(Color color, double x, double y, double width, double height) {
        figures.add(new RectFigure(this, color, x, y, width, height));
    }

    /** A text placed at (x, y) by its SwingConstants compass point (CENTER, NORTH ... NORTH_WEST). */
    void drawText(String text, int align, double x, double y) {
        // A null text is drawn as empty text.
        figures.add(new TextLabel(this, text == null ? "" : text, align, x, y, 0.0));
    }

    /** A text as drawText places it, turned by angle (radians) round its anchor. */
    void drawRotatedText(String text, int align, double x, double y, double angle) {
        figures.add(new TextLabel(this, text == null ? "" : text, align, x, y, angle));
    }

    /**
     * The drawing as an image of the given size; a side given as -1 takes the drawing's own size, in proportion to
     * the other side where that is given.
     */
    BufferedImage draw(int width, int height) {
        // Both sides are at least 1, so the ratios below never divide by zero; an empty drawing
        // counts as 1 by 1.
        double w = figures.isEmpty() ? 1.0 : Math.max(maxX - minX, 1.0);
        double v = figures.isEmpty() ? 1.0 : Math.max(maxY - minY, 1.0);
        if (width <= 0 && height <= 0) {
            width = (int) Math.ceil(w);
            height = (int) Math.ceil(v);
        } else if (width <= 0) {
            // A drawing 200 by 100, asked for a height of 50, gets a width of 100.
            width = (int) Math.round(height * w / v);
        } else if (height <= 0) {
            height = (int) Math.round(width * v / w);
        }
        return toImage(width, height);
    }

    /** The drawing scaled to fit an image of the given size, keeping its proportions. */
    BufferedImage toImage(int width, double height) {
        int h = (int) Math.round(height);
        // Each image side is at least 1 pixel, since BufferedImage rejects a side of zero.
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(h, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setFont(FONT);
            if (!figures.isEmpty()) {
                // The tiny floor avoids division by zero for a single point or a flat line.
                double w = Math.max(maxX - minX, 1e-9);
                double v = Math.max(maxY - minY, 1e-9);
                // The smaller factor makes both sides fit: a 200 by 100 drawing in a 400 by 400
                // image scales by 2 and leaves blank space below.
                double scale = Math.min(width / w, h / v);
                g.scale(scale, scale);
                // Applied after the scale, the shift is in drawing units and brings the drawing's
                // minimum corner to the image's origin.
                g.translate(-minX, -minY);
                for (Figure figure : figures) {
                    figure.draw(g);
                }
            }
        } finally {
            // The graphics are disposed even when a figure fails to draw.
            g.dispose();
        }
        return image;
    }
}
