package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Shows the layered graph of the modules selected in the left tree of a MainFrame (GraphDialog). */
class ShowGraphAction extends AbstractAction {
    final MainFrame owner;

    ShowGraphAction(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        GraphDialog dialog = MainFrame.getThirdAction(owner);
        // The dialog is made once and kept on the frame; later calls show it again.
        if (dialog == null) {
            MainFrame.setThirdAction(owner, new GraphDialog(MainFrame.getSession(owner), MainFrame.getTitleOf(owner),
                    MainFrame.getFrame(owner)));
        } else {
            dialog.setDialogVisible(true);
        }
        // The update runs on every call, so a new dialog also gets the current selection.
        MainFrame.callUpdateThirdActions(owner);
    }
}
