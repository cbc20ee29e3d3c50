package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * A window that shows a diagram of a project: boxes, lines, polygons and texts that a view draws (finish begins a
 * new drawing) and that prepare then shows, at the zoom that the percent field of the tool bar sets (Enter applies
 * it). The drawing on show stays until prepare shows a newer one. The panel itself is the drawing, in a scroll pane.
 */
class FormulaPanel extends JPanel {
    /**
     * The drawing on show; pending gathers the next one.
     */
    private List<Drawable2> shapes = new ArrayList<>();

    private final List<Drawable2> pending = new ArrayList<>();

    /**
     * Set by finish and by every draw. While it is unset, prepare keeps the drawing on show.
     */
    private boolean drawn;

    private final JDialog frame;

    private final JTextField textField = new JTextField(5);

    private double zoom = 1.0;

    FormulaPanel(Workspace workspace, String title, int width, int height, Window owner, CanvasListener listener) {
        setBackground(Color.white);
        frame = new JDialog(owner, title);
        if (listener != null) {
            frame.addWindowListener(listener);
        }
        textField.addActionListener(new ApplyTextAction(this, null));
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(new JLabel("%"));
        toolBar.add(textField);
        frame.getContentPane().add(toolBar, BorderLayout.NORTH);
        frame.getContentPane().add(new JScrollPane(this), BorderLayout.CENTER);
        // pack lays the dialog out; the given size then replaces the packed one.
        frame.pack();
        frame.setSize(width, height);
        textField.setText(HumanNumbers.formatPercent(zoom));
    }

    Window getFrame() {
        return frame;
    }

    JComponent getComponent() {
        return this;
    }

    double getZoom() {
        return zoom;
    }

    static JTextField getTextField(FormulaPanel panel) {
        return panel.textField;
    }

    static Component getDialogParent(FormulaPanel panel) {
        return panel.frame;
    }

    /** Sets the zoom, as a share (1.0 shows the drawing at its size). */
    static void setPercent(FormulaPanel panel, double share) {
        // Zero or negative shares are ignored, so the old zoom stays.
        if (share > 0) {
            panel.zoom = share;
        }
    }

    /** Shows what was drawn since the drawing on show, if anything was, sized at the zoom. */
    void prepare() {
        if (drawn) {
            // Copied, so that later draws into pending cannot change what is on show.
            shapes = new ArrayList<>(pending);
            pending.clear();
            drawn = false;
        }
        resize();
    }

    /** Begins a new drawing: what was drawn and not yet shown is forgotten. */
    void finish() {
        pending.clear();
        // Set even with nothing drawn, so a prepare right after it shows an empty drawing.
        drawn = true;
    }

    /** Sizes the panel to the drawing on show, at the zoom, and repaints it. */
    private void resize() {
        Rectangle bounds = new Rectangle();
        for (Drawable2 shape : shapes) {
            shape.expandBounds(bounds);
        }
        // The size reaches from the origin to the far edge, plus one pixel so that a line on that
        // edge still shows, rounded up. Bounds of 0,0 199x99 at zoom 1.5 give 300x150.
        setPreferredSize(new Dimension((int) Math.ceil((bounds.x + bounds.width + 1) * zoom),
                (int) Math.ceil((bounds.y + bounds.height + 1) * zoom)));
        revalidate();
        repaint();
    }

    /** Shows the drawing at the zoom now set, and the zoom in the percent field. */
    void refresh() {
        textField.setText(HumanNumbers.formatPercent(zoom));
        resize();
    }

    void repaintAll() {
        frame.repaint();
    }

    void drawBox(int x, int y, int width, int height, Color border, Color fill) {
        draw(new RectangleShape2(this, x, y, width, height, border, fill));
    }

    void drawLine(int x1, int y1, int x2, int y2, Color color) {
        draw(new StrokeLine(this, x1, y1, x2, y2, color));
    }

    void drawPolygon(int[] xs, int[] ys, Color border, Color fill) {
        draw(new PolygonShape(this, xs, ys, border, fill));
    }

    void drawText(String text, int x, int y) {
        draw(new TextShape(this, text == null ? "" : text, x, y));
    }

    private void draw(Drawable2 shape) {
        pending.add(shape);
        drawn = true;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // A copy, so that the scale and the hint do not carry over into other painting; it is
        // disposed in finally.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The scale is applied before the loop, so shapes draw in unzoomed coordinates.
            g2.scale(zoom, zoom);
            for (Drawable2 shape : shapes) {
                shape.draw(g2);
            }
        } finally {
            g2.dispose();
        }
    }
}
