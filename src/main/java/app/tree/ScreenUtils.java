package app.tree;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

/** Where a main window goes on its screen. */
final class ScreenUtils {
    private ScreenUtils() {
    }

    /** A window shown for the first time keeps its size where it fits the screen, else it takes the screen. */
    static void placeDefault(Window window) {
        Rectangle area = Flags.screenOf(window);
        // Only shrinks the window; its position is left as it is.
        window.setSize(Math.min(window.getWidth(), area.width), Math.min(window.getHeight(), area.height));
    }

    /** The lower right corner of the usable part of the window's screen. */
    static Point getScreenLimit(Window window) {
        Rectangle area = Flags.screenOf(window);
        // x + width is one pixel past the last usable column, likewise for y.
        return new Point(area.x + area.width, area.y + area.height);
    }

    /** Moves the window up and left until it lies on its screen. */
    static void moveOnScreen(Window window) {
        Rectangle area = Flags.screenOf(window);
        // The left edge is applied last, so a window wider than the screen lines up with it;
        // example: screen 0..1000, width 300 at x 900 moves to 700.
        int x = Math.max(area.x, Math.min(window.getX(), area.x + area.width - window.getWidth()));
        int y = Math.max(area.y, Math.min(window.getY(), area.y + area.height - window.getHeight()));
        window.setLocation(x, y);
    }
}
