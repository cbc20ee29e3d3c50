package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The accept button of TreeEditorDialog: applies the changes of its tree and closes it. */
class AcceptAction extends AbstractAction {
    private final TreeEditorDialog owner;

    AcceptAction(TreeEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // All the work of applying and closing is left to the dialog.
        TreeEditorDialog.triggerAccept(owner);
    }
}
