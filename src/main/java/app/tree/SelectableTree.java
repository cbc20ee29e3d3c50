/*
 * A JTree that installs an expansion guard, a selection listener and a cell renderer when it is
 * built. It also holds a set of nodes for other code to use. applyToSelection runs
 * TreeUtils.collapseAtDepth from each selected node, or from the root when nothing is selected.
 * collectLeaves gathers the user objects of the leaves under a node. The static helpers let other
 * classes in the package reach the model, the node set and the leaf walk.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class SelectableTree extends JTree {
    /**
     * getNodes and getNodesOf return this same set, so changes made by callers are seen by the
     * tree.
     */
    private final Set<Object> nodes = new HashSet();

    public SelectableTree(TreeNode root) {
        super(root);
        this.installListeners();
    }

    private void installListeners() {
        this.addTreeWillExpandListener(new ExpandGuard());
        this.addTreeSelectionListener(new SelectionSyncListener4(this, null));
        this.setCellRenderer(new SelectableCellRenderer(this));
    }

    public Set<Object> getNodes() {
        return this.nodes;
    }

    public void applyToSelection(int depth) {
        int mode = FilterableTree.guard();
        TreePath[] paths = this.getSelectionPaths();
        int flag = mode;
        // without a selection the whole tree is used
        if(paths == null || paths.length == 0) {
            TreeUtils.collapseAtDepth(this, (DefaultMutableTreeNode)this.treeModel.getRoot(), depth, null);
            if(flag == 0) {
                return;
            }
        }

        TreePath[] selected = paths;
        int count = paths.length;

        for(int i = 0; i < count; ++i) {
            TreePath path = selected[i];
            // Each selected path's last node is a start point, so a node selected together with
            // one of its ancestors is processed from both.
            TreeUtils.collapseAtDepth(this, (DefaultMutableTreeNode)path.getLastPathComponent(), depth, null);
            if(flag != 0) {
                break;
            }
        }

    }

    /**
     * breadthFirstEnumeration includes the start node and goes level by level, so leaves come out
     * shallowest first. A start node that is itself a leaf gives a one-element list. Null user
     * objects are added as they are.
     */
    private List<Object> collectLeaves(DefaultMutableTreeNode node) {
        ArrayList leaves = new ArrayList();
        int mode = FilterableTree.guard();
        Enumeration enumeration = node.breadthFirstEnumeration();

        while(enumeration.hasMoreElements()) {
            DefaultMutableTreeNode current = (DefaultMutableTreeNode)enumeration.nextElement();
            if(current.isLeaf()) {
                leaves.add(current.getUserObject());
            }

            if(mode != 0) {
                break;
            }
        }

        return leaves;
    }

    /**
     * These static helpers give other classes in the package access to the protected model field,
     * the private node set and the private leaf walk.
     */
    static TreeModel getTreeModelOf(SelectableTree tree) {
        return tree.treeModel;
    }

    static Set getNodesOf(SelectableTree tree) {
        return tree.nodes;
    }

    static List collectLeavesOf(SelectableTree tree, DefaultMutableTreeNode node) {
        return tree.collectLeaves(node);
    }
}
