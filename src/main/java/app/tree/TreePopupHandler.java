/*
 * Shows a right-click popup on a GroupTree with an open action, plus a rename action when
 * Display.isStandard() holds. mousePressed records the folder or module node under the pointer,
 * and the actions read that selection back through the static getters.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreePopupHandler extends MouseAdapter {

    TreePopupHandler(GroupTree instance) {
        tree = instance;
        popupMenu.add(new OpenAction2(this));
        if (Display.isStandard()) {
            popupMenu.add(new RenameAction(this));
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        int i = e.getX();
        int j = e.getY();
        int selRow = tree.getRowForLocation(i, j);
        TreePath path = tree.getPathForRow(selRow);
        // A click outside any row gives a null path and is ignored.
        if (path == null) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        // Only the right button opens the menu; other clicks find the node but change nothing.
        if (e.getButton() != MouseEvent.BUTTON3) {
            return;
        }
        Object user = node.getUserObject();
        // Each selection field is set only when the node's user object has that type.
        if (user instanceof Bookmark) {
            selectedFolder = (Bookmark)user;
        }
        if (user instanceof ModuleNode) {
            selectedItem = (ModuleNode)user;
        }
        popupMenu.show(tree, i, j);
    }

    static Bookmark getSelectedFolder(TreePopupHandler instance) {
        return instance.selectedFolder;
    }

    static ModuleNode getSelectedItem(TreePopupHandler instance) {
        return instance.selectedItem;
    }

    private final JPopupMenu popupMenu = new JPopupMenu();
    final GroupTree tree;
    private Bookmark selectedFolder;
    private ModuleNode selectedItem;

    /** Renames the folder or module node that the popup was opened on. */
    static class RenameAction extends AbstractAction {
        private final TreePopupHandler owner;

        RenameAction(TreePopupHandler owner) {
            this.owner = owner;
            TextUtil.setActionName(this, "Rename");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Bookmark folder = getSelectedFolder(owner);
            ModuleNode item = getSelectedItem(owner);
            if (folder == null && item == null) {
                return;
            }
            // A selected folder takes precedence over a selected module node.
            String old = folder != null ? folder.getTitle() : item.getName();
            // The dialog starts with the current name, and cancelling it returns null.
            String name = JOptionPane.showInputDialog(owner.tree, null, old);
            // Cancelled or blank input leaves the name unchanged; any other input is trimmed
            // before it is applied.
            if (name == null || name.trim().isEmpty()) {
                return;
            }
            if (folder != null) {
                folder.setTitle(name.trim());
            } else {
                item.rename(name.trim());
            }
            // Marks the tree's context as changed and redraws the tree so the new label shows.
            GroupTree.contextOf(owner.tree).markDirty();
            owner.tree.repaint();
        }
    }
}
