package app.tree;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;

/**
 * An entry of a graph's box menu: the boxes of the pressed box's layer take its top (a row), or the boxes of its
 * rank take its left (a column). The graph keeps the places so made.
 */
class AlignAction extends AbstractAction {
    final DiagramMouseHandler handler;
    private final boolean row;

    AlignAction(DiagramMouseHandler handler, boolean row) {
        // Menu label: "=" aligns a row, "||" aligns a column.
        super(row ? "=" : "||");
        this.handler = handler;
        this.row = row;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Map<ModuleNode, TypeBox> views = GraphViewPanel.getNodeViews(handler.canvas);
        TypeBox pressed = views.get(DiagramMouseHandler.getPressedItem(handler));
        // The press hit no box, so there is nothing to align to.
        if (pressed == null) {
            return;
        }
        for (TypeBox view : views.values()) {
            // The pressed box is among the views and keeps its own place.
            if (row && view.getLevel() == pressed.getLevel()) {
                view.getBounds().setY(pressed.getTop());
            }
            if (!row && view.getRank() == pressed.getRank()) {
                view.getBounds().setX(pressed.getLeft());
            }
        }
        // After the boxes move: repaint first, then let the layout take the new places.
        handler.canvas.redraw();
        handler.canvas.refreshLayout();
    }
}
