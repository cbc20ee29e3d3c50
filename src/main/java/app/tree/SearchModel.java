package app.tree;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A panel with the tree of what a search found, below a root that is not shown. Choosing a scope of the tree
 * (SelectionListener3) shows its children under it anew.
 */
class SearchModel extends JPanel {
    private final DefaultTreeModel model;

    private final SearchTree tree;

    SearchModel(TreeNode root) {
        super(new BorderLayout());
        model = new DefaultTreeModel(root);
        tree = new SearchTree(model);
        tree.setRootVisible(false);
        // Root handles let the top-level rows be opened although the root is hidden.
        tree.setShowsRootHandles(true);
        tree.addTreeSelectionListener(new SelectionListener3(this, null));
        add(tree, BorderLayout.CENTER);
    }

    static SearchTree getTree(SearchModel searchModel) {
        return searchModel.tree;
    }

    static DefaultTreeModel getModel(SearchModel searchModel) {
        return searchModel.model;
    }

    /** The tree of the panel. */
    static class SearchTree extends JTree {
        SearchTree(DefaultTreeModel model) {
            super(model);
        }

        /** Puts a row for each visible child of the scope under the scope's rows, and opens them. */
        void refreshNode(TreeNode5 scope) {
            DefaultTreeModel model = (DefaultTreeModel) getModel();
            // Breadth-first from the root, so the shallowest node holding the scope is the one
            // refreshed.
            Enumeration<TreeNode> nodes = ((DefaultMutableTreeNode) model.getRoot()).breadthFirstEnumeration();
            while (nodes.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
                // Matched by identity of the user object, not by equals.
                if (node.getUserObject() != scope) {
                    continue;
                }
                // Old rows go before the children are added, so repeated refreshes never duplicate
                // rows.
                node.removeAllChildren();
                for (TreeNode5 child : scope.getVisibleChildren()) {
                    node.add(new DefaultMutableTreeNode(child));
                }
                // Tells the tree its subtree was replaced; without it the view keeps showing the
                // old rows.
                model.nodeStructureChanged(node);
                expandPath(new TreePath(node.getPath()));
                // Only the first match is refreshed; a scope not in the tree changes nothing.
                return;
            }
        }
    }
}
