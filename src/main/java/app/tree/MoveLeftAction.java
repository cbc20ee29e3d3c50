/*
 * Unlinks every group selected in ExportDialog2's group tree from every item selected in its
 * module tree, then repaints that tree. Two items and three groups make six unlink calls.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Takes each group selected in ExportDialog2's group tree from the items selected in its module tree. */
class MoveLeftAction extends AbstractAction {
    private final ExportDialog2 owner;

    MoveLeftAction(ExportDialog2 owner) {
        this.owner = owner;
        setEnabled(!ExportDialog2.isReadOnly(owner));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both selections are captured before they are read, so the loops below work on the
        // current choice.
        ExportDialog2.callCaptureLeftSelection(owner);
        ExportDialog2.callCaptureRightSelection(owner);
        for (Object cell : ExportDialog2.getSelectedItems(owner)) {
            FlagSnapshot item = (FlagSnapshot) cell;
            for (Object type : ExportDialog2.getSelectedNodes(owner)) {
                ExportDialog2.callUnlinkItem(owner, item.getOwner(), item.getKey(), (TypeInfo) type);
            }
        }
        ExportDialog2.getLeftTree(owner).repaint();
    }
}
