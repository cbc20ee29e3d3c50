package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Keeps the groups given in ExportDialog2 and closes it. */
class OkAction extends AbstractAction {
    private final ExportDialog2 owner;

    OkAction(ExportDialog2 owner) {
        this.owner = owner;
        // A read-only dialog leaves OK disabled, so its groups cannot be applied.
        setEnabled(!ExportDialog2.isReadOnly(owner));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ExportDialog2.callOnApply(owner);
    }
}
