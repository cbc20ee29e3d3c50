package app.tree;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Takes a click on an item of an item tree panel: in an ItemTreePanel2 the item becomes the one chosen. The tree's
 * selection is cleared again, so that the next click on the same item counts too.
 */
class ItemSelectionListener implements TreeSelectionListener {
    private final ItemTreePanel2 single;

    ItemSelectionListener(ItemTreePanel2 owner, PlaceholderB marker) {
        this.single = owner;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        TreePath[] paths = e.getPaths();
        if (paths == null) {
            return;
        }
        for (int i = 0; i < paths.length; i++) {
            if (!e.isAddedPath(i)) {
                continue;
            }
            Object item = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();
            if (item instanceof Entry) {
                ItemTreePanel2.setSelected(single, (Entry) item);
            }
        }
        JTree tree = ItemTreePanel2.treeOf(single);
        tree.removeSelectionPaths(tree.getSelectionPaths());
        tree.repaint();
    }
}
