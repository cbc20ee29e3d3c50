package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Zooms in on the graph of a GraphDialog by a step, and shows the new zoom in its percent field. */
class ZoomInAction2 extends AbstractAction {
    private final double step;

    final GraphDialog owner;

    ZoomInAction2(GraphDialog owner) {
        // 1.25 a step; ZoomOutAction2's 0.8 is its inverse, so in then out returns 100% to 100%
        // (via 125%).
        this(owner, "+", 1.25);
    }

    ZoomInAction2(GraphDialog owner, String label, double step) {
        super(label);
        this.owner = owner;
        this.step = step;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The field and canvas take the scale that setScale returned, not the requested product.
        double scale = GraphDialog.setScale(owner, GraphDialog.getScale(owner) * step);
        GraphDialog.getScaleField(owner).setText(HumanNumbers.formatPercent(scale));
        GraphDialog.getCanvas(owner).setZoom(scale);
    }
}
