/*
 * Finds and selects the next tree node whose column ranks drop from one counted column to the
 * next, as judged by hasBestRank. bind caches the editor's tree, row table, grid model and rule
 * visitor, then runs the search at once through unbind. unbind starts after the selection or the
 * last hit and reveals, selects and scrolls to a found node. findMatchingNode steps with the
 * inherited nextNode, restarts from the root at most once, and gives up on reaching the start
 * again or on any exception.
 */
package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Locates the next node whose column ranks are out of order.
 */
class BestMatchAction extends TreeWalker {

	private final Workspace app;
	private TreeRowCollapser tree;
	private RowHeightTable panel;
    private EditorBase view;
	private DefaultMutableTreeNode root;
	private GridModel2 model;
	private NodeVisitor rules;
	/**
	 * Resume point used when the tree has no selection; it changes only when a search finds a
	 * node.
	 */
	private DefaultMutableTreeNode lastNode = null;

	BestMatchAction(Workspace app) {
		this.app = app;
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
		// bind ends by running one search, so binding a non-null view moves the selection straight
		// away.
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
		boolean matched = false;
		DefaultMutableTreeNode current = start;
		final boolean debugMode = EditorBase.isDebugMode();
		try {
			// The start node's isCandidate result steers the first nextNode step; after that each
			// visited node's result steers the next one.
			boolean match = isCandidate(current);
			while (true) {
				current = nextNode(current, match);
				if (current == null) {
					// matched doubles as the wrap flag: the first run past the end restarts at the
					// root, and a later one ends with no hit.
					if (matched)
						return null;
					else {
						matched = true;
						current = root;
					}
				}
				while (true) {
					// Coming back to the start node means a full cycle without a hit.
					if (current == start)
						return null;
					match = isCandidate(current);
					if (!isBlocked(current))
						break;
					// A blocked node is returned as the hit only in debug mode.
					if (debugMode)
						return current;
					matched = true;
				}
			}
		} catch (Exception noBreak) {}
		return null;
	}

	private boolean isCandidate(DefaultMutableTreeNode search) {
		final boolean debugMode = EditorBase.isDebugMode();
		try {
			final TreeItem2 item = (TreeItem2)search.getUserObject();
			// Unmatched items, and items whose options in scope are all allowed, count as
			// candidates.
			if (! rules.isMatch(item))
				return true;
			// An exception here is rethrown unchanged to the outer catch, which answers false.
			try {
				if (TreeNode2.hasOptionsFor(item, rules.getScope()) &&
						allAllowed(rules, item))
					return true;
			} catch (Exception e) {throw trap(e);}

			// decision: no difference in any column
			for (Record column : app.getBuffers().getItems()) {
				CreditRating q = rules.resultFor(item, column);
				// The two parts are compared by reference; any column where they differ makes the
				// node a non-candidate.
				if (q.requirePrimary() != q.secondary())
					return false;
				// Outside debug mode only the first column is checked.
				if (!debugMode)
					return true;
			}
			return true;

		} catch (Exception e) {return false;}
	}

	/**
	 * Is a particular tree node no longer a search candidate?
	 */
	private boolean isBlocked(DefaultMutableTreeNode search) {
		try {
			final TreeItem2 item = (TreeItem2)search.getUserObject();
			if (! rules.isMatch(item))
				return false;
			try {
				if (TreeNode2.hasOptionsFor(item, rules.getScope()) &&
						allAllowed(rules, item))
					return false;
			} catch (Exception e) {throw trap(e);}
			return hasBestRank(item);

		} catch (Exception e) {return false;}
	}

	/**
	 * Keeps the last counted rank, starting at -100.0, and answers true at the first value ranked
	 * lower than the one before. For example, ranks 5 then 3 give true at the second column, while
	 * 1, 2, 3 give false. ANY is skipped, and NA is skipped unless traceMode is set, in which case
	 * only the first counted value is compared.
	 */
	private boolean hasBestRank(TreeItem2 item) {
		final boolean traceMode = EditorBase.isReleaseMode();
		float rank = -100.0F;
		for (Record column : app.getBuffers().getItems()) {
			CellValue val = rules.storedStrengthOf(item, column);
			if (val == CellValue.ANY)
				continue;
			if (val == CellValue.NA && !traceMode)
				continue;
			if (rank > val.getRank())
				return true;
			rank = val.getRank();
			if (traceMode)
				break;
		}

		return false;
	}

	/**
	 * Returns its argument so a nested catch can rethrow the same exception to the enclosing
	 * handler.
	 */
	private static Exception trap(Exception e) {
		return e;
	}
}
