/*
 * Hides the panel's popup when the component this listens to loses focus, and does nothing while
 * the panel has no popup.
 */
package app.tree;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PopupFocusListener extends FocusAdapter {
    final FilterPanel panel;

    PopupFocusListener(FilterPanel panel) {
        this.panel = panel;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (FilterPanel.getPopup(panel) != null) FilterPanel.getPopup(panel).setVisible(false);
    }
}
