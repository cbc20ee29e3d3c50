package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Zooms the layered graph of a graph dialog so that it fills the window, and shows the zoom in its percent field. */
class FitToViewAction extends AbstractAction {
    final GraphDialog owner;

    FitToViewAction(GraphDialog owner) {
        super("[ ]");
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        LayeredGraphPanel canvas = GraphDialog.getCanvas(owner);
        // The value that setScale returns, not the raw fit, is what the field shows and the canvas
        // uses.
        double scale = GraphDialog.setScale(owner, canvas.fitZoom());
        GraphDialog.getScaleField(owner).setText(HumanNumbers.formatPercent(scale));
        canvas.setZoom(scale);
    }
}
