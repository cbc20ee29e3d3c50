package app.tree;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Takes a click on a key of an ItemTreePanel3: the key is picked or dropped and becomes the current one. The tree's
 * selection is cleared again, so that the next click on the same key counts too.
 */
class FilterSelectionListener implements TreeSelectionListener {
    private final ItemTreePanel3 owner;

    FilterSelectionListener(ItemTreePanel3 owner, ListenerTag tag) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // The paths whose selection changed, both added and removed.
        TreePath[] paths = e.getPaths();
        if (paths == null) {
            return;
        }
        for (int i = 0; i < paths.length; i++) {
            // Only newly selected paths count. The removals that clearing below causes come back
            // through here and are skipped.
            if (!e.isAddedPath(i)) {
                continue;
            }
            Object item = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();
            if (item instanceof CatalogKey) {
                CatalogKey key = (CatalogKey) item;
                // A failed remove means the key was not picked, so a click toggles: picked keys
                // are dropped, unpicked ones added.
                if (!ItemTreePanel3.selectionOf(owner).remove(key)) {
                    ItemTreePanel3.selectionOf(owner).add(key);
                }
                ItemTreePanel3.setSelectedItemOf(owner, key);
            }
        }
        JTree tree = ItemTreePanel3.treeOf(owner);
        // With the selection emptied, a second click on the same row is a new selection and
        // toggles again.
        tree.removeSelectionPaths(tree.getSelectionPaths());
        tree.repaint();
    }
}
