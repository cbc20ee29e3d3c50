package app.tree;

import java.util.Collection;
import java.util.Set;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Turns a click on a node of a {@link GroupTree2} into a change of its choice: an element is chosen or dropped; a
 * group or the root chooses all its elements, or drops them when all are chosen. The click selects nothing.
 */
class GroupSelectionListener2 implements TreeSelectionListener {
    private final GroupTree2 owner;

    GroupSelectionListener2(GroupTree2 owner, ListenerTag tag) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(TreeSelectionEvent event) {
        TreePath[] paths = event.getPaths();
        if (paths == null) {
            return;
        }
        Set chosen = GroupTree2.selectionOf(owner);
        for (int i = 0; i < paths.length; i++) {
            // Only added paths count; the clearing below fires this again with removed paths
            // alone, which are skipped.
            if (!event.isAddedPath(i)) {
                continue;
            }
            Object obj = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();
            if (obj instanceof Element) {
                // remove is false when the element was not chosen, so the click toggles it.
                if (!chosen.remove(obj)) {
                    chosen.add(obj);
                }
                continue;
            }
            Collection items = obj instanceof Bundle
                    ? (Collection) GroupTree2.groupItemsOf(owner).get(obj)
                    : GroupTree2.allItemsOf(owner);
            // A group whose elements are all chosen is emptied; a partly chosen one is filled.
            if (chosen.containsAll(items)) {
                chosen.removeAll(items);
            } else {
                chosen.addAll(items);
            }
        }
        // Clearing the selection lets the same node be clicked again.
        owner.removeSelectionPaths(owner.getSelectionPaths());
        owner.repaint();
    }
}
