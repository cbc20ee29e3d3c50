package app.tree;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Takes a click on a tag of a LeafTreePanel: the tag is picked, or dropped when it was picked. The tree's
 * selection is cleared again, so that the next click on the same tag counts too.
 */
class LeafSelectionListener implements TreeSelectionListener {
    private final LeafTreePanel owner;

    LeafSelectionListener(LeafTreePanel owner, PlaceholderB marker) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        TreePath[] paths = e.getPaths();
        for (int i = 0; i < paths.length; i++) {
            Object item = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();
            // Only tags just selected count, and only they are removed; remove returning false
            // means the tag was not picked, so it is added: each click toggles.
            if (e.isAddedPath(i) && item instanceof Tag && !LeafTreePanel.getSelectedSet(owner).remove(item)) {
                LeafTreePanel.getSelectedSet(owner).add((Tag) item);
            }
        }
        JTree tree = LeafTreePanel.getTree(owner);
        // Clearing fires this listener again with removed paths only, which change nothing.
        tree.removeSelectionPaths(tree.getSelectionPaths());
        tree.repaint();
    }
}
