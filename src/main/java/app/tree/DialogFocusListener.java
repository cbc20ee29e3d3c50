/*
 * Hides the PrintAction's dialog whenever the component this listens to loses focus; the action is
 * fixed at construction.
 */
package app.tree;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class DialogFocusListener extends FocusAdapter {
    final PrintAction action;

    DialogFocusListener(PrintAction action) {
        this.action = action;
    }

    @Override
    public void focusLost(FocusEvent e) {
        PrintAction.getDialog(action).setVisible(false);
    }
}
