/*
 * Asks the user for a column, a threshold, a minimum level and a filter key, then finds and
 * selects the next tree node whose result for that column ranks below the threshold. bind shows
 * the picker dialog and stores the chosen options. It then caches the editor's tree, row table,
 * grid model and rule visitor and runs selectMatch through unbind. A cancelled dialog or no chosen
 * column returns before any search. isCandidate and isBlocked both end in isBelowThreshold, which
 * reads the stored options.
 */
package app.tree;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Locates the next node whose result ranks below a chosen threshold.
 */
class TreeSearchAction extends TreeWalker {

	private static final String dialogTitle;

	static {
		// the dialog title is stored XOR-encoded
		final char[] chars = "\u009eJ\u009d\u008ah\u0081\u0090\u0094i\u0080\u0098".toCharArray();
		// Each char is XORed with 17 ^ key, where the key is picked by the index modulo 7.
		for (int index = 0; index < chars.length; index++) {
			final int key;
			switch (index % 7) {
				case 0:
					key = 117;
					break;
				case 1:
					key = 64;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 59;
					break;
				case 4:
					key = 15;
					break;
				case 5:
					key = 54;
					break;
				default:
					key = 33;
					break;
			}
			chars[index] = (char) (chars[index] ^ (17 ^ key));
		}
		// The title is built once at class load and shared by every dialog shown.
		dialogTitle = new String(chars).intern();
	}

	private final Window owner;
	private TreeRowCollapser tree;
	private RowHeightTable panel;
    private EditorBase view;
	private final Workspace context;
	private DefaultMutableTreeNode root;
	private GridModel2 model;
	private NodeVisitor rules;
	/**
	 * Last hit, used as the resume point when nothing is selected.
	 */
	private DefaultMutableTreeNode lastFound = null;

	/**
	 * Search options set by the last confirmed dialog and read by isBelowThreshold.
	 */
	private CellValue threshold;
	private int minLevel;
	private Cookie filter;
	private Record column;

	TreeSearchAction(Window owner, Workspace context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void bind(EditorBase view) {
		final boolean traceMode = EditorBase.isReleaseMode();
		this.view = view;
		if (view == null)
			return;

		model = (GridModel2)view.getController().getModel();
		rules = view.getModel();

		final ColumnPicker find =
			new ColumnPicker(context, model.getColumns());
		// Only the OK answer, value 0, goes on; cancelling or closing the dialog stops here.
		if (JOptionPane.showConfirmDialog(owner,
				find, dialogTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != 0)
			return;

		if ((column = find.getColumn()) == null)
			return;

		// parse options
		threshold = find.getThreshold();
		minLevel = find.getMinLevel();
		// Below level 3 no filter is used outside traceMode, so isBelowThreshold falls back to the
		// level check; from level 3 the filter is looked up by its key.
		if (minLevel < 3) {
			filter = null;
			if (traceMode)
				filter = context.getSearchResults().findDefault(find.getFilterKey());
		} else
			filter = context.getSearchResults().findDefault(find.getFilterKey());

		tree = view.getOptions();
		root = (DefaultMutableTreeNode)((DefaultTreeModel)tree.getModel()).getRoot();
		panel = view.getController();
		unbind();
	}

	@Override
	public void unbind() {
		// Before a full bind there is nothing to search.
		if (tree == null || panel == null)
			return;
		else
			selectMatch();
	}

	/**
	 * Locate the next matching tree node
	 * and select that node in the tree and the panel.
	 */
	private void selectMatch() {
		final boolean traceMode = EditorBase.isReleaseMode();
		// start either from the current selected
		// path, or just continue from the last search 
		final TreePath selectionPath = tree.getSelectionPath();
		DefaultMutableTreeNode startNode;
		if (selectionPath == null) {
			startNode = lastFound;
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
		this.lastFound = node;
		final TreePath newSelection = new TreePath(node.getPath());
		tree.makeVisible(newSelection);
		tree.setSelectionPath(newSelection);
		view.flush();
		TreeUtils.scrollToPathCellInRows(newSelection,
				model.treeColumn, tree, panel);
	}

	private DefaultMutableTreeNode findMatchingNode(DefaultMutableTreeNode start) {
		final boolean traceMode = EditorBase.isReleaseMode();
		boolean matched = false;
		DefaultMutableTreeNode current = start;
		try {
			boolean match = isCandidate(current);
			while (true) {
				// nextNode receives whether the previous node was a candidate.
				current = nextNode(current, match);
				if (current == null) {
					// The first run past the end restarts at the root; a later one ends with no
					// hit.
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
					// Unlike the other searches here, a blocked node is returned as the hit unless
					// traceMode is set.
					if (!traceMode)
						return current;
					matched = true;
				}
			}
		} catch (Exception noBreak) {}
		return null;
	}

	/**
	 * Is a particular tree node a current search candidate?
	 */
	private boolean isCandidate(DefaultMutableTreeNode search) {
		try {
			final TreeItem2 item = (TreeItem2)search.getUserObject();
			if (! rules.isMatch(item))
				return true;
			try {
				// Only the chosen column is tested with isAllowed here.
				if (TreeNode2.hasOptionsFor(item, rules.getScope()) &&
						isAllowed(rules, item, column))
					return true;
			} catch (Exception e) {throw trap(e);}
			return isBelowThreshold(item);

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
						isAllowed(rules, item, column))
					return false;
			} catch (Exception e) {throw trap(e);}
			return isBelowThreshold(item);

		} catch (Exception e) {return false;}
	}

	/**
	 * Null or not-applicable results never match. A result whose two parts are the same object
	 * matches when its rank is below the threshold, for example rank 2 against threshold rank 3.
	 * Otherwise it matches only when the item is flagged and its primary rank is below the
	 * threshold. With no filter, an item is flagged when it reaches minLevel; with a filter, it is
	 * flagged when the filter rejects it.
	 */
	private boolean isBelowThreshold(TreeItem2 item) {
		final CreditRating q = rules.resultFor(item, column);
		if (CreditRating.isNullOrNotApplicable(q))
			return false;

		if (q.requirePrimary() == q.secondary() &&
				q.requirePrimary().getRank() < threshold.getRank())
			return true;
		else {
			boolean error = false;
			if (filter == null && item.reachesLevel(minLevel))
				error = true;

			// When a filter is set the level check is not used, and a filter mismatch alone flags
			// the item.
			error |= filter != null && !filter.matches(item);
			if (error)
				return q.requirePrimary().getRank() < threshold.getRank();

			return false;
		}
	}

	/**
	 * Returns its argument so a nested catch can rethrow the same exception to the outer handler.
	 */
	private static Exception trap(Exception e) {
		return e;
	}
}
