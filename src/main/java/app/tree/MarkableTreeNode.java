/*
 * Tree node with a mark flag, and a search that reports whether the node or a node below it is
 * marked; how the search proceeds depends on FilterableTree.getMode().
 */
package app.tree;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public class MarkableTreeNode extends DefaultMutableTreeNode {
    private final boolean markable;
    private boolean marked = false;

    public MarkableTreeNode(Object userObject) {
        super(userObject);
        this.markable = true;
    }

    public boolean isMarked() {
        return marked;
    }

    /**
     * Both mark and toggleMark change the flag only while markable holds, and the one constructor
     * sets it to true.
     */
    public void mark() {
        if (markable) marked = true;
    }

    public void toggleMark() {
        if (markable) marked = !marked;
    }

    public boolean hasMarkedDescendant() {
        int mode = FilterableTree.getMode();
        if (marked) {
            return true;
        }

        // Breadth-first enumeration yields this node first, then its descendants level by level.
        Enumeration<?> descendants = breadthFirstEnumeration();
        while (descendants.hasMoreElements()) {
            try {
                // A node that is not a MarkableTreeNode fails this cast with ClassCastException,
                // which the catch below handles.
                MarkableTreeNode node = (MarkableTreeNode) descendants.nextElement();

                if (mode == 0) {
                    return node.marked;
                }
                if (node.marked) {
                    return true;
                }
            } catch (Exception e) {
                // a non-markable node ends the search only in mode 0
                if (mode == 0) {
                    break;
                }
            }
        }
        return false;
    }
}
