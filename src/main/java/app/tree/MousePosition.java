package app.tree;

import java.awt.Point;

import javax.swing.ImageIcon;

/**
 * The icon at the head of an OwnedFrame and the point where the mouse was last pressed on it, from which a drag
 * moves the window.
 */
class MousePosition {
    final OwnedFrame owner;

    final ImageIcon image;

    /**
     * The same Point instance is returned by offsetOf and updated in place, never replaced, so
     * callers see every new press.
     */
    final Point pressPoint = new Point();

    MousePosition(OwnedFrame owner, ImageIcon image) {
        this.owner = owner;
        this.image = image;
    }

    /**
     * Hands out the live press point, not a copy.
     */
    static Point offsetOf(MousePosition position) {
        return position.pressPoint;
    }
}
