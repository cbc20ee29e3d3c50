/*
 * Hides the owning toolbar panel's popup whenever the watched component loses focus; with no
 * popup, focus loss does nothing.
 */
package app.tree;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusHideListener extends FocusAdapter {
    FocusHideListener(ToolbarPanel toolbarPanel) {
        this.owner = toolbarPanel;
    }

    @Override
    public void focusLost(FocusEvent event) {
        if (this.owner.popup != null) {
            this.owner.popup.setVisible(false);
        }
    }

    final ToolbarPanel owner;
}
