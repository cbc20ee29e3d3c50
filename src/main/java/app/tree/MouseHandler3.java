package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The mouse of a layered graph panel: a press on a module selects it and colours the modules that it links to and
 * that link to it, and the module under the mouse shows its path in a tool tip.
 */
class MouseHandler3 extends MouseAdapter {
    final LayeredGraphPanel panel;

    MouseHandler3(LayeredGraphPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        LayoutNode2 view = LayeredGraphPanel.viewAt(panel, e.getX(), e.getY());
        // A press off every module leaves the selection as it was.
        if (view == null) {
            return;
        }
        LayeredGraphPanel.select(panel, view.getItem());
        LayeredGraphPanel.recolor(panel);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        LayoutNode2 view = LayeredGraphPanel.viewAt(panel, e.getX(), e.getY());
        // Null removes the tool tip away from modules. Over a module, the tip shows that module's
        // path.
        panel.setToolTipText(view == null ? null : view.getItem().getPath());
    }
}
