/*
 * Drags the renderer's frame with the mouse. On each drag event the frame moves by the pointer
 * position minus the offset held in OverviewSource. For example, a frame at (200,80) with offset
 * (20,10) and an event at (25,12) moves to (205,82).
 */
package app.tree;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ToolDragListener extends MouseMotionAdapter {
    final OverviewSource source;

    ToolDragListener(OverviewSource source) {
        this.source = source;
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        Point location = OverviewRenderer.frameOf(this.source.renderer).getLocation();
        OverviewRenderer.frameOf(this.source.renderer).setLocation(location.x + event.getX() - OverviewSource.offsetOf(this.source).x, location.y + event.getY() - OverviewSource.offsetOf(this.source).y);
    }
}
