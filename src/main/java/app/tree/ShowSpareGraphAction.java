/*
 * Opens the owner's GraphDialog2: it is made and stored in the MainFrame on first use, and shown
 * again later.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Shows the graph of all the modules of the project of a MainFrame (GraphDialog2). */
class ShowSpareGraphAction extends AbstractAction {
    final MainFrame owner;

    ShowSpareGraphAction(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        GraphDialog2 dialog = MainFrame.getSpareAction(owner);
        if (dialog == null) {
            // setSpareAction returns the dialog it stores, so the rebuild below also works on the
            // first call.
            dialog = MainFrame.setSpareAction(owner, new GraphDialog2(MainFrame.getSession(owner),
                    MainFrame.getTitleOf(owner), MainFrame.getFrame(owner), owner));
        } else {
            dialog.setDialogVisible(true);
        }
        // Runs after both branches, so showing a kept dialog again also refreshes its view.
        GraphDialog2.getView(dialog).rebuild();
    }
}
