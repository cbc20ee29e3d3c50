/*
 * Moves the owner's frame along with a mouse drag, shifting it by the pointer position minus the
 * offset kept in MousePosition. For example, a frame at (100,50) with offset (10,5) and a drag
 * event at (14,5) moves to (104,50).
 */
package app.tree;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class PanelDragListener extends MouseMotionAdapter {
    final MousePosition position;

    PanelDragListener(MousePosition position) {
        this.position = position;
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        Point location = OwnedFrame.frameOf(this.position.owner).getLocation();
        OwnedFrame.frameOf(this.position.owner).setLocation(location.x + event.getX() - MousePosition.offsetOf(this.position).x, location.y + event.getY() - MousePosition.offsetOf(this.position).y);
    }
}
