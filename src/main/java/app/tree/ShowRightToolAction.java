package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the graph of the modules selected in the left tree of a MainFrame in a second tool dialog, laid out in a
 * row from the modules they come from; the dialog is made once and follows the selection.
 */
class ShowRightToolAction extends AbstractAction {
    final MainFrame owner;

    ShowRightToolAction(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ToolDialog dialog = MainFrame.getRightAction(owner);
        if (dialog == null) {
            Workspace session = MainFrame.getSession(owner);
            // Made once, with 2 passed to GraphViewPanel, where the left tool action passes 1;
            // later calls show the kept dialog again.
            MainFrame.setRightAction(owner, new ToolDialog(session, MainFrame.getTitleOf(owner),
                    MainFrame.getFrame(owner), new GraphViewPanel(session, owner, 2)));
        } else {
            dialog.setVisible(true);
        }
        // The update runs on every call, so a new dialog also gets the current selection.
        MainFrame.callUpdateRightActions(owner);
    }
}
