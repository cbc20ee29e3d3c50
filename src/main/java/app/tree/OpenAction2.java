package app.tree;

import java.awt.event.ActionEvent;
import java.awt.Window;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/** Opens the folder that the popup of a {@link GroupTree} was opened on in an {@link EntryEditDialog2}. */
class OpenAction2 extends AbstractAction {
    private final TreePopupHandler owner;

    OpenAction2(TreePopupHandler owner) {
        this.owner = owner;
        TextUtil.setActionName(this, "Open");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Bookmark folder = TreePopupHandler.getSelectedFolder(owner);
        // Without a selected folder, nothing opens.
        if (folder == null) {
            return;
        }
        GroupTree tree = owner.tree;
        Window window = SwingUtilities.getWindowAncestor(tree);
        // The callback only repaints the tree so that the edits show at once. The dialog opens on
        // the tree's screen.
        new EntryEditDialog2(GroupTree.contextOf(tree), folder, result -> tree.repaint(), window, folder.getTitle(),
                tree.getGraphicsConfiguration());
    }
}
