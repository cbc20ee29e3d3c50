/*
 * Reacts to selection changes in a SearchModel's tree. When DefinitionRegistry reports no context,
 * each newly selected node is reported changed to the model, after being refreshed in the tree if
 * it holds a TreeNode5. The whole selection is then cleared and the tree repainted. Other classes
 * create it through the package-level constructor that takes an AccessMarker4.
 */
package app.tree;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

//- Listens for node selection changes in the tree.
class SelectionListener3 implements TreeSelectionListener {
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        String context = DefinitionRegistry.getContext();
        TreePath[] paths = e.getPaths();
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                try {
                    // A non-null context stops handling at the first path, so the selection
                    // clearing and the repaint below are skipped too.
                    if (context != null) return;
                    // Only added paths are handled; the event fired when the selection is cleared
                    // below carries removed paths, which pass through here without effect.
                    if (e.isAddedPath(i)) {
                        DefaultMutableTreeNode node =
                                (DefaultMutableTreeNode)
                                        paths[i].getLastPathComponent();
                        Object value = node.getUserObject();
                        if (value instanceof TreeNode5)
                            SearchModel.getTree(outer).
                                    refreshNode((TreeNode5) value);
                        SearchModel.getModel(outer).nodeChanged(node);
                    }
                }
                catch (Exception exc) {
                    // A failure on one path is logged, and the loop goes on to the next path.
                    DebugLog.debug((Object) exc);
                }
            }
            // Clearing after processing leaves nothing selected, so choosing the same node again
            // produces a fresh added path.
            SearchModel.getTree(outer).
                    removeSelectionPaths(
                            SearchModel.getTree(outer).getSelectionPaths());
            SearchModel.getTree(outer).repaint();
        }
    }

    final SearchModel outer;

    private SelectionListener3(SearchModel outer_) {
        super();
        this.outer = outer_;
    }

    /**
     * Delegates to the private constructor; the marker argument is not stored.
     */
    SelectionListener3(SearchModel outer_, AccessMarker4 marker) {
        this(outer_);
    }

}
