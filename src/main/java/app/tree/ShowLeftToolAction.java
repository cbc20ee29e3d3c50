package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the graph of the modules selected in the left tree of a MainFrame in a tool dialog, laid out by levels
 * (its module groups); the dialog is made once and follows the selection.
 */
class ShowLeftToolAction extends AbstractAction {
    final MainFrame owner;

    ShowLeftToolAction(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ToolDialog dialog = MainFrame.getLeftAction(owner);
        if (dialog == null) {
            Workspace session = MainFrame.getSession(owner);
            // Made once, with 1 passed to GraphViewPanel, where the right tool action passes 2.
            MainFrame.setLeftAction(owner, new ToolDialog(session, MainFrame.getTitleOf(owner),
                    MainFrame.getFrame(owner), new GraphViewPanel(session, owner, 1)));
        } else {
            dialog.setVisible(true);
        }
        // The update runs on every call, so a new dialog also gets the current selection.
        MainFrame.callUpdateLeftActions(owner);
    }
}
