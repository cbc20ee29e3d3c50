package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Zooms in on the graph of a GraphDialog by a step, and shows the new zoom in its percent field. */
class ZoomInAction2 extends AbstractAction {
    private static final double STEP = 1.25;

    final GraphDialog owner;

    ZoomInAction2(GraphDialog owner) {
        super("+");
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        double scale = GraphDialog.setScale(owner, GraphDialog.getScale(owner) * STEP);
        GraphDialog.getScaleField(owner).setText(HumanNumbers.formatPercent(scale));
        GraphDialog.getCanvas(owner).setZoom(scale);
    }
}
