package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Zooms out of the graph of a ChartDialog by a step, and shows the new zoom in its percent field. */
class ZoomOutAction extends AbstractAction {
    private static final double STEP = 0.8;

    final ChartDialog owner;

    ZoomOutAction(ChartDialog owner) {
        super("-");
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        double scale = ChartDialog.setScale(owner, ChartDialog.getScale(owner) * STEP);
        ChartDialog.getScaleField(owner).setText(HumanNumbers.formatPercent(scale));
        ChartDialog.getPanel(owner).setScale(scale);
    }
}
