package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The mouse of a chart's graph panel: a press on a node selects it and colours the graph around it, and the node
 * under the mouse tells what it shows in a tool tip.
 */
class MouseHandler2 extends MouseAdapter {
    final GraphPanel panel;

    MouseHandler2(GraphPanel panel, PrivateCtorTag tag) {
        this.panel = panel;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        NodeView view = GraphPanel.nodeAt(panel, e.getX(), e.getY());
        // A press on empty space leaves the selection as it was.
        if (view == null) {
            return;
        }
        GraphPanel.setSelected(panel, view.getItem());
        GraphPanel.refreshAll(panel);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        NodeView view = GraphPanel.nodeAt(panel, e.getX(), e.getY());
        // Null clears the tool tip when the mouse is off every node.
        panel.setToolTipText(view == null ? null : view.getLabel());
    }
}
