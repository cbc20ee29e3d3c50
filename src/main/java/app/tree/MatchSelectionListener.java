package app.tree;

import java.util.List;
import java.util.Set;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Takes a click on a FilteredNodeTree: a group becomes a match or stops being one; the root makes all the
 * workspace's groups matches, or none when all are. The tree's selection is cleared again.
 */
class MatchSelectionListener implements TreeSelectionListener {
    private final FilteredNodeTree owner;
    private final Workspace workspace;

    MatchSelectionListener(FilteredNodeTree owner, Workspace workspace, ListenerTag tag) {
        this.owner = owner;
        this.workspace = workspace;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        TreePath[] paths = e.getPaths();
        if (paths == null) {
            return;
        }
        Set matches = FilteredNodeTree.matchesOf(owner);
        for (int i = 0; i < paths.length; i++) {
            // Removed paths are skipped; this also ignores the event that the clearing below
            // fires.
            if (!e.isAddedPath(i)) {
                continue;
            }
            Object item = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();
            if (item instanceof NodeGroup) {
                // remove returns false when the group was not a match, so a click toggles the
                // group.
                if (!matches.remove(item)) {
                    matches.add(item);
                }
                continue;
            }
            // Every node that is not a group is handled as the root.
            List<NodeGroup> all = workspace.getDocuments().flatten();
            // When all groups are matches already, the click clears them all; otherwise it makes
            // all of them matches.
            if (matches.containsAll(all)) {
                matches.removeAll(all);
            } else {
                matches.addAll(all);
            }
        }
        // Clearing the selection lets a second click on the same node fire a new event.
        owner.removeSelectionPaths(owner.getSelectionPaths());
        owner.repaint();
    }
}
