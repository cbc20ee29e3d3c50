package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Zooms in on the graph of a GraphDialog2 by a step, and shows the new zoom in its percent field. */
class ZoomInButton extends AbstractAction {
    private final GraphDialog2 owner;
    private final double step;

    ZoomInButton(GraphDialog2 owner) {
        this(owner, "+", 1.25);
    }

    ZoomInButton(GraphDialog2 owner, String label, double step) {
        super(label);
        this.owner = owner;
        this.step = step;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Multiplies the current zoom: from 1.0, one step gives 1.25 and the field shows its
        // percent.
        zoomTo(owner, GraphDialog2.getZoom(owner) * step);
    }

    /**
     * Sets the dialog, its field and its view to the same value, so all three agree for any
     * caller.
     */
    static void zoomTo(GraphDialog2 owner, double zoom) {
        GraphDialog2.setZoom(owner, zoom);
        GraphDialog2.getZoomField(owner).setText(HumanNumbers.formatPercent(zoom));
        GraphDialog2.getView(owner).setZoom(zoom);
    }
}
