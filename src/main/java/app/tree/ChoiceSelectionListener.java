package app.tree;

import java.util.Set;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Takes a click on a ChoiceTreePanel: a tab is picked or dropped and becomes the current one; the root picks all
 * tabs, or drops them when all are picked. The tree's selection is cleared again.
 */
class ChoiceSelectionListener implements TreeSelectionListener {
    private final ChoiceTreePanel owner;

    ChoiceSelectionListener(ChoiceTreePanel owner, ListenerTag tag) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        TreePath[] paths = e.getPaths();
        if (paths == null) {
            return;
        }
        Set<Tab> selected = ChoiceTreePanel.getSelectedSet(owner);
        for (int i = 0; i < paths.length; i++) {
            // Clearing the selection below fires this listener again with removed paths only.
            // Skipping them makes that second call change nothing.
            if (!e.isAddedPath(i)) {
                continue;
            }
            Object item = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();
            if (item instanceof Tab) {
                // remove returns false when the tab was absent, so one click toggles it.
                if (!selected.remove(item)) {
                    selected.add((Tab) item);
                }
                ChoiceTreePanel.setCurrent(owner, (Tab) item);
            } else if (selected.containsAll(ChoiceTreePanel.getItems(owner))) {
                selected.removeAll(ChoiceTreePanel.getItems(owner));
            } else {
                selected.addAll(ChoiceTreePanel.getItems(owner));
            }
        }
        JTree tree = ChoiceTreePanel.getTree(owner);
        // Cleared so that a second click on the same row is a new selection and fires again.
        tree.removeSelectionPaths(tree.getSelectionPaths());
        tree.repaint();
    }
}
