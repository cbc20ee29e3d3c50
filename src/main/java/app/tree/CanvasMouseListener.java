package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

/**
 * The mouse of a DiagramWindow: a press on the box of a group selects that group, so that the diagram colours the
 * groups that it links to and that link to it; a press beside the boxes clears the selection.
 */
class CanvasMouseListener extends MouseAdapter {
    /** The height of the boxes that DiagramWindow draws. */
    private static final int BOX_HEIGHT = 30;

    final DiagramWindow owner;

    CanvasMouseListener(DiagramWindow owner, PrivateCtorTag tag) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Mouse positions come in zoomed pixels, while the boxes are laid out unzoomed; at zoom
        // 1.5 a press at x 300 is x 200.
        double zoom = DiagramWindow.canvasOf(owner).getZoom();
        double x = e.getX() / zoom;
        double y = e.getY() / zoom;
        Bookmark hit = null;
        for (Map.Entry<Bookmark, LayoutBox> entry : DiagramWindow.boxesOf(owner).entrySet()) {
            LayoutBox box = entry.getValue();
            // Edges count as inside. Where boxes overlap, the last one in the map's order wins.
            if (x >= box.x && x <= box.x + box.width && y >= box.y && y <= box.y + BOX_HEIGHT) {
                hit = entry.getKey();
            }
        }
        // Hit stays null when no box holds the point, which clears the selection.
        DiagramWindow.select(owner, hit);
        owner.layoutAll();
    }
}
