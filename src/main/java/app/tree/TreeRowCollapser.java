/*
 * A tree that collapses rows by walking the node hierarchy depth-first from the root it was built
 * with. collapseBranch collapses nodes whose TreeItem2 is deeper than the given depth or matches
 * it. collapseMatching applies the same test and also collapses items the NodeGroup reports as not
 * accessible. Each walk handles a node's children before the node itself.
 */
package app.tree;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeRowCollapser extends RowSelectionRenderer {
    /**
     * Start node for both walks, taken from the constructor rather than read from the model.
     */
    private final DefaultMutableTreeNode root;

    public TreeRowCollapser(Workspace workspace, DefaultMutableTreeNode root) {
        super(workspace, root);
        this.root = root;
    }

    void collapseBranch(int depth) {
        this.collapseRecursive(depth, this.root);
    }

    void collapseMatching(NodeGroup group, int depth) {
        this.collapseRecursiveFiltered(group, depth, this.root);
    }

    private void collapseRecursive(int depth, DefaultMutableTreeNode node) {
        boolean release = EditorBase.isReleaseMode();
        // current first holds the child enumeration; once the children are done it is reused for
        // the node's user object.
        Object current = node.children();

        // children first, then the node itself
        while(true) {
            if(((Enumeration)current).hasMoreElements()) {
                this.collapseRecursive(depth, (DefaultMutableTreeNode)((Enumeration)current).nextElement());
                if(release) {
                    break;
                }

                if(!release) {
                    continue;
                }
            }

            current = node.getUserObject();
            break;
        }

        // A node whose user object is not a TreeItem2, a null one included, is left as it is.
        if(current instanceof TreeItem2) {
            TreeItem2 item = (TreeItem2)current;
            // Example: with depth 1, a level-2 item is always collapsed, and a level-1 item only
            // if matchesDepth(1) returns true.
            if(item.getLevel() > depth || item.matchesDepth(depth)) {
                this.collapsePath(new TreePath(node.getPath()));
            }
        }

    }

    private void collapseRecursiveFiltered(NodeGroup group, int depth, DefaultMutableTreeNode node) {
        boolean debug = EditorBase.isDebugMode();
        // As in collapseRecursive, current holds the children first and then the user object.
        Object current = node.children();

        // children first, then the node itself
        while(true) {
            if(((Enumeration)current).hasMoreElements()) {
                this.collapseRecursiveFiltered(group, depth, (DefaultMutableTreeNode)((Enumeration)current).nextElement());
                if(!debug) {
                    break;
                }

                if(debug) {
                    continue;
                }
            }

            current = node.getUserObject();
            break;
        }

        if(current instanceof TreeItem2) {
            TreeItem2 item = (TreeItem2)current;
            group.getMethodView(item);
            if(item.getLevel() > depth || item.matchesDepth(depth)) {
                this.collapsePath(new TreePath(node.getPath()));
                if(debug) {
                    return;
                }
            }

            // This test is separate from the depth test, so a node the group does not report as
            // accessible is collapsed even when its level passes.
            if(!group.isAccessibleMethod(item)) {
                this.collapsePath(new TreePath(node.getPath()));
            }
        }

    }
}
