/*
 * Turns selection clicks in a SelectableTree into toggles of the collection from getNodesOf, not a
 * lasting selection. For each added path, a leaf's user object is removed if present and added
 * otherwise. For a branch, the leaves from collectLeavesOf are all removed when every one is
 * present, and all added otherwise. The node's subtree is then reported changed to the model, and
 * the selection is cleared.
 */
package app.tree;

import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class SelectionSyncListener4 implements TreeSelectionListener {
    final SelectableTree tree;

    private SelectionSyncListener4(SelectableTree owner) {
        this.tree = owner;
    }

    @Override
    public void valueChanged(TreeSelectionEvent event) {
        int guard = FilterableTree.guard();
        TreePath[] paths = event.getPaths();
        if (paths == null) {
            return;
        }
        for(int i=0; i < paths.length; i++) {
           try {
              // A non-zero guard returns at once, before any toggle and without clearing the
              // selection.
              if (guard != 0) {
                 return;
              }
              if (!event.isAddedPath(i)) {
                 continue;
              }
              final DefaultMutableTreeNode node =
                 (DefaultMutableTreeNode)paths[i].getLastPathComponent();
              syncNode(node);
              TreeUtils.fireNodeChangedRecursive(
                 (DefaultTreeModel) SelectableTree.getTreeModelOf(tree), node);
           }
           catch (Exception ex) {
              DebugLog.debug((Object) ex);
           }
        }
        // Clearing the selection fires this listener again with removed paths only, which the
        // isAddedPath check skips.
        tree.removeSelectionPaths(tree.getSelectionPaths());
        tree.repaint();
    }

    private void syncNode(DefaultMutableTreeNode node) {
        int mode = FilterableTree.getMode();
        if (node.isLeaf()) {
            final Object userObject = node.getUserObject();
            if (SelectableTree.getNodesOf(tree).contains(userObject)) {
                SelectableTree.getNodesOf(tree).remove(userObject);
                if (mode == 0) {
                    SelectableTree.getNodesOf(tree).add(userObject);
                }
            } else {
                SelectableTree.getNodesOf(tree).add(userObject);
            }
            if (mode != 0) {
                return;
            }
        }
        List leaves = SelectableTree.collectLeavesOf(tree, node);
        if (SelectableTree.getNodesOf(tree).containsAll(leaves)) {
            SelectableTree.getNodesOf(tree).removeAll(leaves);
            if (mode != 0) {
                return;
            }
        }
        SelectableTree.getNodesOf(tree).addAll(leaves);
    }

    SelectionSyncListener4(SelectableTree owner, ListenerTag tag) {
        this(owner);
    }
}
