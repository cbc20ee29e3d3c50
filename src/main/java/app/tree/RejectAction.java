package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The reject button of TreeEditorDialog: drops the changes of its tree and closes it. */
class RejectAction extends AbstractAction {
    private final TreeEditorDialog owner;

    RejectAction(TreeEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog does the work; this action only passes on the button press.
        TreeEditorDialog.triggerReject(owner);
    }
}
