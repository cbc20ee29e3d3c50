/*
 * Moves the selection in an EditorBase view's options tree to the next node that passes its
 * checks, then scrolls the grid so that node's first or second child row shows. bind captures the
 * view's filter, options tree, grid model and controller, then runs unbind at once to perform one
 * navigation step. That step starts from the current selection, the last node picked, or the root.
 * findNextNode advances with the inherited nextNode, wrapping to the root once, and isSelectable
 * and isTerminal decide where it stops using the view's NodeVisitor filter and the Record in item.
 */
package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class TreeSelectionNavigator extends TreeWalker {

    private NodeVisitor filter;
    private Record item;
    private GridModel2 treeModel;
    private EditorBase view;
    private TreeRowCollapser tree;
    private DefaultMutableTreeNode rootNode;
    /**
     * Node chosen by the previous step; it is the starting point when the tree has no selection.
     */
    private DefaultMutableTreeNode lastNode = null;
    private RowHeightTable treeTable;

    TreeSelectionNavigator(Workspace application, Record selectedPlane) {
        super();
        if (selectedPlane == null) {
            this.item = application.getBuffers().getTail();
            if (EditorBase.isDebugMode()) {
                return;
            }
        }
        this.item = selectedPlane;
    }

    @Override
    public void bind(EditorBase view) {
        this.view = view;
        // A null view leaves the other fields as they were and performs no navigation.
        if (view == null) {
            return;
        }

        this.treeModel = (GridModel2) view.getController().getModel();
        this.filter = view.getModel();
        this.tree = view.getOptions();
        this.rootNode = (DefaultMutableTreeNode) ((DefaultTreeModel) this.tree
                .getModel()).getRoot();
        this.treeTable = view.getController();

        // Runs one navigation step immediately, so binding a view already moves the selection.
        unbind();
    }

    @Override
    public void unbind() {

        // Nothing can be navigated until bind has supplied both the options tree and the
        // controller.
        if (tree == null || treeTable == null) {
            return;
        }

        TreePath selectedPath = this.tree.getSelectionPath();
        DefaultMutableTreeNode currentNode = null;
        if (selectedPath == null) {
            currentNode = lastNode;
            if (EditorBase.isReleaseMode()) {
                currentNode = (DefaultMutableTreeNode) selectedPath
                        .getLastPathComponent();
            }
        } else {
            currentNode = (DefaultMutableTreeNode) selectedPath
                    .getLastPathComponent();
        }
        // Falling back to the root starts the search at the top when there is neither a selection
        // nor a previous pick.
        if (currentNode == null) {
            currentNode = this.rootNode;
        }

        DefaultMutableTreeNode nextNode = findNextNode(currentNode);
        if (nextNode != null) {
        	this.lastNode = nextNode;
            selectedPath = new TreePath(nextNode.getPath());
            // Expanding, making visible and then selecting puts the row among the displayed rows
            // before the view is flushed and the scroll target is computed.
            this.tree.expandPath(selectedPath);
            this.tree.makeVisible(selectedPath);
            this.tree.setSelectionPath(selectedPath);
            this.view.flush();
            TreePath pathToScroll = firstChildPath(selectedPath);
            TreeUtils.scrollToPathCellInRows(pathToScroll, this.treeModel.treeColumn, this.tree, this.treeTable);
        }

    }

    private TreePath firstChildPath(TreePath path) {
		try {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path
					.getLastPathComponent();
	        // Picks the second child when there are two or more and the first when there is one,
	        // so 5 children give index 1 and 1 child gives 0. With no children the index is -1,
	        // getChildAt throws, and the path itself is returned.
	        int index= Math.min(2, treeNode.getChildCount()) - 1;
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) treeNode.getChildAt(index);
			return new TreePath(child.getPath());
		} catch (Exception e) {
			return path;
		}
	}

	// Walks forward from the given node, wrapping around to the root once,
	// and returns the first terminal node; null when none is found
	private DefaultMutableTreeNode findNextNode(
            DefaultMutableTreeNode currentNode) {
        DefaultMutableTreeNode nextNode = currentNode;
        boolean traversing = true;
        boolean selectableNode = false;
        try {
            selectableNode = isSelectable(nextNode);
            // Each outer pass advances one node. When the walker runs off the end, the search
            // restarts once from the root, and a second run-off ends it with null.
            while (true) {
                nextNode = nextNode(nextNode, selectableNode);

                if (nextNode == null) {
                    if (!traversing) {
                        return null;
                    }
                    traversing = false;
                    nextNode = this.rootNode;
                }

                while (true) {
                    // Reaching the start node again means the walk came back to where it began
                    // without a match.
                    if (nextNode == currentNode) {
                        return null;
                    }

                    selectableNode = isSelectable(nextNode);
                    // A non-terminal node returns control to the outer loop to advance further; a
                    // terminal node is returned only in debug mode.
                    if (!isTerminal(nextNode)) {
                        break;
                    }
                    if (EditorBase.isDebugMode()) {
                        return nextNode;
                    }
                    traversing = false;
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isSelectable(DefaultMutableTreeNode nextNode) {
        boolean selectableNode = false;
        try {
            // Catalog (NodeTree) nodes are never selectable.
            selectableNode = nextNode.getUserObject() instanceof NodeTree;
            if (selectableNode) {
                return false;
            }
            TreeItem2 treeItem = (TreeItem2) nextNode.getUserObject();
            // && binds tighter than ||: the node is selectable when the filter does not match it,
            // or when it both has options for the filter's scope and is allowed for the current
            // item.
            if (!filter.isMatch(treeItem)
                    || TreeNode2.hasOptionsFor(treeItem, filter.getScope())
                    && isAllowed(filter, treeItem, item)) {
                selectableNode = true;
            } else {
                selectableNode = false;
            }
        } catch (Exception e) {
            selectableNode = false;
            DebugLog.unwrap(e);
        }
        return selectableNode;
    }

    private boolean isTerminal(DefaultMutableTreeNode nextNode) {
        boolean selectableNode = false;
        try {
            TreeItem2 treeItem = (TreeItem2) nextNode.getUserObject();
            if (!filter.isMatch(treeItem)
                    || TreeNode2.hasOptionsFor(treeItem, filter.getScope())
                    && isAllowed(filter, treeItem, item) || treeItem.getLevel() != 2) {
                selectableNode = false;
            } else {
                selectableNode = true;
            }
        } catch (Exception e) {
            selectableNode = false;
        }
        return selectableNode;
    }

}
