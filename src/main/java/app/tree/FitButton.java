package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Zooms the graph of a GraphDialog2 so that it fills the dialog. */
class FitButton extends AbstractAction {
    private final GraphDialog2 owner;

    FitButton(GraphDialog2 owner) {
        super("[ ]");
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The view's fitting zoom goes through the same zoomTo path that the zoom buttons use.
        ZoomInButton.zoomTo(owner, GraphDialog2.getView(owner).fitZoom());
    }
}
