package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Zooms in on the graph of a ChartDialog by a step, and shows the new zoom in its percent field. */
class ZoomInAction extends AbstractAction {
    private final double step;

    final ChartDialog owner;

    ZoomInAction(ChartDialog owner) {
        // 1.25 a step; ZoomOutAction's 0.8 is its inverse, so in then out returns 100% to 100%
        // (via 125%).
        this(owner, "+", 1.25);
    }

    ZoomInAction(ChartDialog owner, String label, double step) {
        super(label);
        this.owner = owner;
        this.step = step;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The field and panel take the scale that setScale returned, not the requested product.
        double scale = ChartDialog.setScale(owner, ChartDialog.getScale(owner) * step);
        ChartDialog.getScaleField(owner).setText(HumanNumbers.formatPercent(scale));
        ChartDialog.getPanel(owner).setScale(scale);
    }
}
