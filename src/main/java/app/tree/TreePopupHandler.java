package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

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
        if (path == null) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        if (e.getButton() != MouseEvent.BUTTON3) {
            return;
        }
        Object user = node.getUserObject();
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
}
