/*
 * Finds and selects the next tree node whose item the rules resolve to Decision.NO for the
 * selected tab, or whose CreditRating for some column is null or not applicable. bind caches the
 * editor's tree, row table, grid model and rule visitor, then runs the search at once through
 * unbind. unbind starts after the selection or the last hit and reveals, selects and scrolls to a
 * found node. The column model comes from the workspace when the object is built.
 */
package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Locates the next node that is rejected or lacks a result for some column.
 */
class ConflictAction extends TreeWalker {

	/**
	 * Kept from construction; its items are read anew on every conflict check.
	 */
	private final ToolbarModel columns;
	private EditorBase view;
	private TreeRowCollapser tree;
	private RowHeightTable panel;
	private DefaultMutableTreeNode root;
	private GridModel2 model;
	private NodeVisitor rules;
	private DefaultMutableTreeNode lastNode = null;

	ConflictAction(Workspace app) {
		this.columns = app.getBuffers();
	}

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
		// Nothing can be searched until a non-null view has been bound.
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
		// With neither a selection nor an earlier hit the search starts at the root.
		if (startNode == null)
			startNode = root;
		final DefaultMutableTreeNode node = findMatchingNode(startNode);
		if (node == null)
			return;

		// save search state and select path in each Panel. 
		this.lastNode = node;
		final TreePath newSelection = new TreePath(node.getPath());
		tree.makeVisible(newSelection);
		tree.setSelectionPath(newSelection);
		view.flush();
		TreeUtils.scrollToPathCellInRows(newSelection,
				model.treeColumn, tree, panel);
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
				// nextNode receives whether the previous node was a candidate.
				current = nextNode(current, match);
				if (current == null) {
					// The first run past the end restarts at the root. A later one ends with no
					// hit, as does a run past the end after a blocked node has set matched.
					if (matched)
						return null;
					else {
						matched = true;
						current = root;
					}
				}
				while (true) {
					// Coming back to the start node ends a full cycle without a hit.
					if (current == start)
						return null;
					match = isCandidate(current);
					if (!isBlocked(current))
						break;
					// Only in debug mode is a blocked node returned as the hit.
					if (debugMode)
						return current;
					matched = true;
				}
			}
		} catch (Exception noBreak) {}
		return null;
	}

	private boolean isCandidate(DefaultMutableTreeNode search) {
		try {
			final TreeItem2 item = (TreeItem2)search.getUserObject();
			// Unmatched items and items whose options in scope are all allowed are candidates; any
			// other item is a candidate only when it conflicts.
			if (! rules.isMatch(item))
				return true;
			try {
				if (TreeNode2.hasOptionsFor(item, rules.getScope()) &&
						allAllowed(rules, item))
					return true;
			} catch (Exception e) {throw trap(e);}
			return hasConflict(item);

		} catch (Exception e) {return false;}
	}

	/**
	 * Is a particular tree node no longer a search candidate?
	 */
	private boolean isBlocked(DefaultMutableTreeNode search) {
		// Unlike isCandidate, this has no isMatch check, so an unmatched item can still be blocked
		// by a conflict.
		try {
			final TreeItem2 item = (TreeItem2)search.getUserObject();
			try {
				if (TreeNode2.hasOptionsFor(item, rules.getScope()) &&
						allAllowed(rules, item))
					return false;
			} catch (Exception e) {throw trap(e);}
			return hasConflict(item);

		} catch (Exception e) {return false;}
	}

	private boolean hasConflict(TreeItem2 item) {
		final boolean traceMode = EditorBase.isReleaseMode();
		// This local is the selected Tab of the rules' root, not the tree root field.
		final Tab root = rules.getRoot().getTabs().getSelected();
		if (rules.resolve(item, root) == Decision.NO)
			return true;

		boolean conflict;
		for (Record column : columns.getItems()) {
			conflict = CreditRating.isNullOrNotApplicable(
					rules.resultFor(item, column));
			// When traceMode is set, the first column alone decides the result.
			if (traceMode)
				return conflict;
			if (conflict)
				return true;
			if (traceMode)
				break;
		}
		// Reached when no column lacked a result, including when the column list is empty.
		conflict = false;
		return conflict;
	}

	/**
	 * Returns its argument so a nested catch can rethrow the same exception to the outer handler.
	 */
	private static Exception trap(Exception e) {
		return e;
	}
}
