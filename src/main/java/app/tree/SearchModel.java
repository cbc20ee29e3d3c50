package app.tree;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A panel with the tree of what a search found, below a root that is not shown.
 */
class SearchModel extends JPanel {
    private final DefaultTreeModel model;

    private final JTree tree;

    SearchModel(TreeNode root) {
        super(new BorderLayout());
        model = new DefaultTreeModel(root);
        tree = new JTree(model);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        add(tree, BorderLayout.CENTER);
    }

    static JTree getTree(SearchModel searchModel) {
        return searchModel.tree;
    }

    static DefaultTreeModel getModel(SearchModel searchModel) {
        return searchModel.model;
    }
}
