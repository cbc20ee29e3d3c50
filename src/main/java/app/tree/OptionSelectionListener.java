/*
 * Acts on a row picked in OptionsPanel's tree by setting that row's button, then clears the
 * selection so the same row can be picked again.
 */
package app.tree;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/** Picks the option whose node is selected in OptionsPanel's tree: a choice is chosen, a box is ticked or cleared. */
class OptionSelectionListener implements TreeSelectionListener {
    private final OptionsPanel panel;

    OptionSelectionListener(OptionsPanel panel, AccessTag tag) {
        this.panel = panel;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Clearing the selection fires this event too, with no new lead path, so returning here
        // stops that second call from acting.
        if (e.getNewLeadSelectionPath() == null) {
            return;
        }
        Object option = ((DefaultMutableTreeNode) e.getNewLeadSelectionPath().getLastPathComponent()).getUserObject();
        if (option instanceof AbstractButton && ((AbstractButton) option).isEnabled()) {
            AbstractButton button = (AbstractButton) option;
            // Radio buttons are only ever set; any other button flips.
            button.setSelected(button instanceof JRadioButton || !button.isSelected());
            OptionsPanel.getTree(panel).clearSelection();
            OptionsPanel.getTree(panel).repaint();
        }
    }
}
