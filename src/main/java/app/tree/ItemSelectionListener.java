package app.tree;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Takes a click on an item of an item tree panel: in an ItemTreePanel2 the item becomes the one chosen, in an
 * ItemTreePanel4 the item is picked or dropped and becomes the current one. The tree's selection is cleared again,
 * so that the next click on the same item counts too.
 */
class ItemSelectionListener implements TreeSelectionListener {
    private final ItemTreePanel2 single;
    private final ItemTreePanel4 multiple;

    /**
     * The marker only picks this constructor; exactly one of single and multiple is set, and the
     * other stays null.
     */
    ItemSelectionListener(ItemTreePanel2 owner, PlaceholderB marker) {
        this.single = owner;
        this.multiple = null;
    }

    ItemSelectionListener(ItemTreePanel4 owner, PlaceholderB marker) {
        this.single = null;
        this.multiple = owner;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        TreePath[] paths = e.getPaths();
        if (paths == null) {
            return;
        }
        for (int i = 0; i < paths.length; i++) {
            // Only paths that were just selected count; the removals fired by clearing the
            // selection below change nothing.
            if (!e.isAddedPath(i)) {
                continue;
            }
            Object item = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();
            if (single != null && item instanceof Entry) {
                ItemTreePanel2.setSelected(single, (Entry) item);
            }
            if (multiple != null && item instanceof Record) {
                Record record = (Record) item;
                // Remove returns false when the record was not picked, so it is added: each click
                // toggles it.
                if (!ItemTreePanel4.getSelectedSet(multiple).remove(record)) {
                    ItemTreePanel4.getSelectedSet(multiple).add(record);
                }
                ItemTreePanel4.setCurrent(multiple, record);
            }
        }
        // Clearing the selection fires this listener again, with removed paths only, which the
        // loop skips.
        JTree tree = single != null ? ItemTreePanel2.treeOf(single) : ItemTreePanel4.getTree(multiple);
        tree.removeSelectionPaths(tree.getSelectionPaths());
        tree.repaint();
    }
}
