/*
 * An OwnedFrame for an overview drawing: it overrides the factory methods that the base
 * constructor calls, supplying overview panels, a scroll pane and a close listener, and paints
 * through the base class's static helpers.
 */
package app.tree;

import java.awt.Graphics;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A window that shows an overview drawing: an OwnedFrame built from the overview's own panels and listeners.
 */
class OverviewRenderer extends OwnedFrame {
    OverviewRenderer(String title, Canvas drawing, ImageIcon icon) {
        // The base constructor calls closeListener, scene, pane and, only when icon is not null,
        // head; these resolve to the overrides below.
        super(title, drawing, icon);
    }

    @Override
    WindowListener closeListener() {
        return new PanelFrameCloseListener(this);
    }

    @Override
    JComponent scene() {
        return new OverviewPanel(this);
    }

    @Override
    JScrollPane pane(JComponent scene) {
        return new ViewOverlayScrollPane(this, scene);
    }

    @Override
    JPanel head() {
        // The head's press and drag listeners share the one source built on the icon that the base
        // class stored.
        OverviewSource source = new OverviewSource(this, OwnedFrame.iconOf(this));
        JPanel head = new OverviewImagePanel(source);
        head.addMouseListener(new PressPointListener(source));
        head.addMouseMotionListener(new ToolDragListener(source));
        return head;
    }

    static void paintOverview(OverviewRenderer owner, Graphics g) {
        paintFrame(owner, g);
    }

    static void paintOverlay(OverviewRenderer owner, Graphics g, int centerX, int centerY) {
        drawOverlay(owner, g, centerX, centerY);
    }
}
