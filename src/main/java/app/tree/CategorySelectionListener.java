package app.tree;

import java.util.List;
import java.util.Set;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Picks attributes in a category tree: selecting an attribute adds it to the picked ones or takes it out, selecting a
 * group picks all of its attributes, or none when all of them were picked. The row is deselected again.
 */
class CategorySelectionListener implements TreeSelectionListener {
    final CategoryTree owner;

    CategorySelectionListener(CategoryTree owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        TreePath path = e.getNewLeadSelectionPath();
        // Clearing the selection below fires this listener again with no lead path; returning here
        // ends that second call.
        if (path == null) {
            return;
        }
        Object value = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        Set<ItemAttribute> selected = CategoryTree.selectedOf(owner);
        if (value instanceof ItemAttribute) {
            // A failed remove means the attribute was not picked, so it is added: each press
            // toggles it.
            if (!selected.remove(value)) {
                selected.add((ItemAttribute) value);
            }
        } else if (value instanceof Group) {
            List<ItemAttribute> members = CategoryTree.getItemsByCategory().get(value);
            // Only a group whose attributes are all picked is unpicked. Otherwise its missing ones
            // are added.
            if (selected.containsAll(members)) {
                selected.removeAll(members);
            } else {
                selected.addAll(members);
            }
        }
        // Deselecting lets the same row be pressed again to toggle it back.
        owner.clearSelection();
        owner.repaint();
    }
}
