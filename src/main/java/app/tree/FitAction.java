package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Zooms the graph of a chart dialog so that it fills the window, and shows the new zoom in its percent field. */
class FitAction extends AbstractAction {
    final ChartDialog owner;

    FitAction(ChartDialog owner) {
        super("[ ]");
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        GraphPanel panel = ChartDialog.getPanel(owner);
        // The value that setScale returns, not the raw fit, is what the field shows and the panel
        // gets.
        double scale = ChartDialog.setScale(owner, panel.fitZoom());
        ChartDialog.getScaleField(owner).setText(HumanNumbers.formatPercent(scale));
        panel.setScale(scale);
    }
}
