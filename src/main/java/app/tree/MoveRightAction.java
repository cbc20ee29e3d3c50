/*
 * Links every item selected in ExportDialog2's module tree to every group selected in its group
 * tree, then repaints the module tree. Two items and three groups make six link calls.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Gives the items selected in ExportDialog2's module tree each group selected in its group tree. */
class MoveRightAction extends AbstractAction {
    private final ExportDialog2 owner;

    MoveRightAction(ExportDialog2 owner) {
        this.owner = owner;
        setEnabled(!ExportDialog2.isReadOnly(owner));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both selections are captured first, so that getSelectedItems and getSelectedNodes return
        // what is selected now.
        ExportDialog2.callCaptureLeftSelection(owner);
        ExportDialog2.callCaptureRightSelection(owner);
        for (Object cell : ExportDialog2.getSelectedItems(owner)) {
            FlagSnapshot item = (FlagSnapshot) cell;
            for (Object type : ExportDialog2.getSelectedNodes(owner)) {
                ExportDialog2.callLinkItem(owner, item.getOwner(), item.getKey(), (TypeInfo) type);
            }
        }
        ExportDialog2.getLeftTree(owner).repaint();
    }
}
