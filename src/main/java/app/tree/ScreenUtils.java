package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/** Where a main window goes on its screen. */
final class ScreenUtils {
    private ScreenUtils() {
    }

    /** The part of the window's screen that windows may use (without task bars). */
    private static Rectangle usableArea(Window window) {
        GraphicsConfiguration gc = window.getGraphicsConfiguration();
        if (gc == null) {
            gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        }
        Rectangle r = gc.getBounds();
        Insets in = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        return new Rectangle(r.x + in.left, r.y + in.top, r.width - in.left - in.right, r.height - in.top - in.bottom);
    }

    /** A window shown for the first time keeps its size where it fits the screen, else it takes the screen. */
    static void placeDefault(Window window) {
        Rectangle area = usableArea(window);
        window.setSize(Math.min(window.getWidth(), area.width), Math.min(window.getHeight(), area.height));
    }

    /** The lower right corner of the usable part of the window's screen. */
    static Point getScreenLimit(Window window) {
        Rectangle area = usableArea(window);
        return new Point(area.x + area.width, area.y + area.height);
    }

    /** Moves the window up and left until it lies on its screen. */
    static void moveOnScreen(Window window) {
        Rectangle area = usableArea(window);
        int x = Math.max(area.x, Math.min(window.getX(), area.x + area.width - window.getWidth()));
        int y = Math.max(area.y, Math.min(window.getY(), area.y + area.height - window.getHeight()));
        window.setLocation(x, y);
    }
}
