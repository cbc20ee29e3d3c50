package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Switches whether the graphs of a MainFrame show each module's values under its name; the graphs that are open
 * are drawn anew.
 */
class DisplayAction extends AbstractAction {
    final MainFrame owner;

    DisplayAction(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Toggles first, so the redraws below already use the new setting.
        MainFrame.setDetailed(owner, !MainFrame.isDetailed(owner));
        // Each graph is redrawn only when its action exists, that is, when that graph is open.
        if (MainFrame.getLeftAction(owner) != null) {
            MainFrame.callUpdateLeftActions(owner);
        }
        if (MainFrame.getRightAction(owner) != null) {
            MainFrame.callUpdateRightActions(owner);
        }
        if (MainFrame.getSpareAction(owner) != null) {
            GraphDialog2.getView(MainFrame.getSpareAction(owner)).rebuild();
        }
    }
}
