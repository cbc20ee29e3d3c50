package app.tree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * A window that shows a drawing (a Canvas of figures) scaled to its scene panel, in a scroll pane that writes the
 * window's title over its middle at feature level 5. An icon heads the window; dragging the icon moves the window.
 * Closing the window disposes of it.
 */
class OwnedFrame {
    /* Room round the icon of the head. */
    private static final int MARGIN = 10;

    private final JFrame frame;

    private final Canvas drawing;

    private final ImageIcon icon;

    private final JComponent scenePanel;

    /**
     * drawing and icon are set before the factory calls below, because overrides such as head read
     * them during construction.
     */
    OwnedFrame(String title, Canvas drawing, ImageIcon icon) {
        this.drawing = drawing;
        this.icon = icon;
        frame = new JFrame(title);
        // Closing is left to closeListener, which disposes of the window.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(closeListener());
        // These factory calls run inside the constructor, so subclass overrides run before the
        // subclass's own fields are set.
        scenePanel = scene();
        // The preferred size drives pack. The scroll pane may show less of the scene.
        scenePanel.setPreferredSize(new Dimension(400, 300));
        frame.getContentPane().add(pane(scenePanel), BorderLayout.CENTER);
        // Without an icon there is no head, and the window cannot be dragged by one.
        if (icon != null) {
            JPanel head = head();
            // Example: a 32 by 32 icon gives a 52 by 52 head.
            head.setPreferredSize(new Dimension(icon.getIconWidth() + 2 * MARGIN, icon.getIconHeight() + 2 * MARGIN));
            frame.getContentPane().add(head, BorderLayout.NORTH);
        }
        // Packed before centring, so the final size is known when the window is placed.
        frame.pack();
        Flags.center(frame);
    }

    java.awt.event.WindowListener closeListener() {
        return new OwnedFrameCloseListener(this);
    }

    JComponent scene() {
        return new ScenePanel(this);
    }

    JScrollPane pane(JComponent scene) {
        return new OverlayScrollPane(this, scene);
    }

    /** The head that shows the icon and moves the window when dragged. */
    JPanel head() {
        MousePosition position = new MousePosition(this, icon);
        JPanel head = new ImagePanel(position);
        head.addMouseListener(new PressPointListener(position));
        head.addMouseMotionListener(new PanelDragListener(position));
        return head;
    }

    static ImageIcon iconOf(OwnedFrame owner) {
        return owner.icon;
    }

    static JFrame getFrame(OwnedFrame owner) {
        return owner.frame;
    }

    static JFrame frameOf(OwnedFrame owner) {
        return owner.frame;
    }

    static Image renderImage(ImageIcon icon) {
        // A missing icon gives no image.
        return icon == null ? null : icon.getImage();
    }

    /** Paints the drawing scaled to the scene panel that g paints, keeping its proportions. */
    static void paintFrame(OwnedFrame owner, Graphics g) {
        Dimension size = owner.scenePanel.getSize();
        // A panel that has not been laid out has zero size, and nothing is drawn until it has a
        // real size.
        if (owner.drawing == null || size.width <= 0 || size.height <= 0) {
            return;
        }
        // The drawing is rendered afresh at the panel's size on every paint.
        g.drawImage(owner.drawing.toImage(size.width, size.height), 0, 0, null);
    }

    /** Writes the title of the window centred on (centerX, centerY). */
    static void drawOverlay(OwnedFrame owner, Graphics g, int centerX, int centerY) {
        String title = owner.frame.getTitle();
        if (title == null || title.isEmpty()) {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        // Half the ascent below the point sets the text's middle near it. Example: a title 80 wide
        // at centerX 200 starts at x 160.
        g.drawString(title, centerX - fm.stringWidth(title) / 2, centerY + fm.getAscent() / 2);
    }
}
