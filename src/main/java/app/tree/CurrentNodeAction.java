package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Locates the next node whose position is HERE.
 */
class CurrentNodeAction extends TreeWalker {

	private EditorBase view;
	private TreeRowCollapser tree;
	private RowHeightTable panel;
	private DefaultMutableTreeNode root;
	private GridModel2 model;
	private NodeVisitor rules;
	private DefaultMutableTreeNode lastNode = null;

	@Override
	public void bind(EditorBase view) {
		this.view = view;
		if (view == null)
			return;

		model = (GridModel2)view.getController().getModel();
		rules = view.getModel();

		tree = view.getOptions();
		root = (DefaultMutableTreeNode)((DefaultTreeModel)tree.getModel()).getRoot();
		panel = view.getController();
		unbind();
	}

	@Override
	public void unbind() {
		final boolean traceMode = EditorBase.isReleaseMode();
		if (tree == null || panel == null)
			return;

		// start either from the current selected
		// path, or just continue from the last search 
		final TreePath selectionPath = tree.getSelectionPath();
		DefaultMutableTreeNode startNode;
		if (selectionPath == null) {
			startNode = lastNode;
			if (traceMode)
				startNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
		} else
			startNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
		if (startNode == null)
			startNode = root;
		final DefaultMutableTreeNode node = findMatchingNode(startNode);
		if (node == null)
			return;

		// save search state and select path in each Panel. 
		this.lastNode = node;
		TreePath newSelection = new TreePath(node.getPath());
		tree.expandPath(newSelection);
		tree.makeVisible(newSelection);
		tree.setSelectionPath(newSelection);
		view.flush();
		newSelection = lastChildPath(newSelection);
		TreeUtils.scrollToPathCellInRows(newSelection,
				model.treeColumn, tree, panel);
	}

	/**
	 * Answer the path to the second child of the path's node,
	 * or to its only child, or the path itself when that fails.
	 */
	private TreePath lastChildPath(TreePath search) {
		try {
			DefaultMutableTreeNode searchNode =
					(DefaultMutableTreeNode)search.getLastPathComponent();
			searchNode =
					(DefaultMutableTreeNode)searchNode.getChildAt(
							Math.min(2, searchNode.getChildCount()) - 1);
			return new TreePath(searchNode.getPath());
		} catch (Exception e) {
			return search;
		}
	}

	private DefaultMutableTreeNode findMatchingNode(DefaultMutableTreeNode start) {
		// Generate the two search conditions at every iteration 
		// against either the tree node or its contained item.
		// Continue until the condition cycles back to the beginning.
		final boolean debugMode = EditorBase.isDebugMode();
		boolean matched = false;
		DefaultMutableTreeNode current = start;
		try {
			boolean match = isCandidate(current);
			while (true) {
				current = nextNode(current, match);
				if (current == null) {
					if (matched)
						return null;
					else {
						matched = true;
						current = root;
					}
				}
				while (true) {
					if (current == start)
						return null;
					match = isCandidate(current);
					if (!isBlocked(current))
						break;
					if (debugMode)
						return current;
					matched = true;
				}
			}
		} catch (Exception noBreak) {}
		return null;
	}

	private boolean isCandidate(@SuppressWarnings("unused") DefaultMutableTreeNode node) {
		return false;
	}

	/**
	 * Is a particular tree node no longer a search candidate?
	 */
	private boolean isBlocked(DefaultMutableTreeNode search) {
		try {
			final TreeItem2 item = (TreeItem2)search.getUserObject();
			final Position2 position = rules.locate(item);
			try {
				return position == Position2.HERE;
			} catch (Exception e) {throw trap(e);}
		} catch (Exception e) {return false;}
	}

	private static Exception trap(Exception e) {
		return e;
	}
}
