/*
 * Presents a ModuleTree to Swing as a TreeModel, with the tree object itself as the root. Every
 * query method goes through childrenOf, which gives the child list of the root or of a NodeGroup.
 * Any other object counts as having no children, so it is reported as a leaf. Edits made through
 * valueForPathChanged are ignored.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/** A tree model of a project's document tree: the tree is the root, its groups and their subgroups the nodes. */
public class DocumentModel implements TreeModel {
    private final ModuleTree tree;
    private final List<TreeModelListener> listeners = new ArrayList<>();

    public DocumentModel(ModuleTree tree) {
        this.tree = tree;
    }

    /**
     * The root is matched by identity. Anything that is neither the root nor a NodeGroup gets an
     * empty list, so its count is 0 and getIndexOfChild gives -1.
     */
    private List<NodeGroup> childrenOf(Object parent) {
        if (parent == this.tree) {
            return this.tree.getChildren();
        }
        if (parent instanceof NodeGroup) {
            return ((NodeGroup) parent).getChildren();
        }
        return Collections.emptyList();
    }

    @Override
    public Object getRoot() {
        return this.tree;
    }

    @Override
    public Object getChild(Object parent, int index) {
        // An index outside 0 to count-1 makes the list's get throw.
        return this.childrenOf(parent).get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return this.childrenOf(parent).size();
    }

    @Override
    public boolean isLeaf(Object node) {
        return this.childrenOf(node).isEmpty();
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return this.childrenOf(parent).indexOf(child);
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        this.listeners.add(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        this.listeners.remove(l);
    }
}
