package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Keeps the edits of an {@link EntryEditDialog3}, once its name is set and no other element has it. */
class SaveAction2 extends AbstractAction {
    private final EntryEditDialog3 owner;

    SaveAction2(EntryEditDialog3 owner) {
        this.owner = owner;
        TextUtil.setActionName(this, "Save");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The save and its checks are done by EntryEditDialog3; this action only forwards the
        // click.
        EntryEditDialog3.doSave(owner);
    }
}
