/*
 * Walks the panel's option tree and selects the next node whose result for the grid model's start
 * entry ranks below its result for the end entry. No dialog is involved: bind reads both entries
 * from the grid model and the level from the preferences editor, then calls unbind, which does the
 * actual search from the current selection. findMatchingNode steps through the tree with the
 * inherited nextNode, and isCandidateNode and isRejectedNode decide, with opposite early answers,
 * which nodes qualify.
 */
package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Finds nodes whose result for the start entry ranks below the result for the end entry.
 */
class IndexedNodeFinder extends TreeWalker {
    /** Root tree widget */
    private TreeRowCollapser tree;
    /** Model */
    private NodeVisitor evaluator;
    /** Panel */
    private EditorBase panel;
    /** Controller */
    private RowHeightTable treeTable;
    /** Last selected node */
    private DefaultMutableTreeNode lastFound = null;
    /** Root for search */
    private DefaultMutableTreeNode rootNode;
    /** Context */
    private final Workspace context;
    /** Grid model */
    private GridModel2 treeModel;
    /** Column */
    private int columnCount;
    /** Start entry */
    private Record startValue;
    /** End entry */
    private Record endValue;


    /**
     * Only the workspace is kept; bind reads the level setting from it.
     */
    IndexedNodeFinder(Workspace context) {
        this.context = context;
    }

    @Override
    public void bind(EditorBase panel) {
        this.panel = panel;
        if(panel==null) return;

        treeModel = (GridModel2)panel.getController().getModel();
        evaluator = panel.getModel();
        startValue = treeModel.getStart();

        if(startValue == null) return;

        endValue = treeModel.getEnd();

        if(endValue == null) return;

        // Start and end must both be present and be different objects, otherwise none of the
        // fields the search needs is set.
        if(startValue == endValue) return;

        // Level that matchesIndexedOrder passes to reachesLevel, where it relaxes the order test.
        columnCount = context.getPreferencesEditor().getLevel();
        tree = panel.getOptions();
        rootNode = (DefaultMutableTreeNode)((DefaultTreeModel)tree.getModel()).getRoot();

        treeTable = panel.getController();

        // Runs the first search immediately; later unbind calls step on to further matches.
        unbind();
    }

    @Override
    public void unbind() {
        boolean debugMode = EditorBase.isDebugMode();
        // tree and treeTable are set only at the end of a bind that passed every check, so before
        // that nothing happens.
        if(tree==null || treeTable==null) return;
        // may be null
        TreePath path = tree.getSelectionPath();
        // The search starts from the selected node; with no selection and debug mode on it starts
        // from the node found last, then from the root if that is null.
        DefaultMutableTreeNode node = path==null ? (debugMode ? lastFound : (DefaultMutableTreeNode)path.getLastPathComponent()) : (DefaultMutableTreeNode)path.getLastPathComponent();
        if(node==null) node = rootNode;

        DefaultMutableTreeNode nextNode = findMatchingNode(node);

        if(nextNode!=null) {
            lastFound = nextNode;

            path = new TreePath(nextNode.getPath());

            tree.makeVisible(path);
            tree.setSelectionPath(path);
            panel.flush();
            TreeUtils.scrollToPathCellInRows(path, treeModel.treeColumn, tree, treeTable);
        }
    }
    /**
     * Finds the next matching node after the given start node, wrapping around once at the root.
     */
    private DefaultMutableTreeNode findMatchingNode(DefaultMutableTreeNode start) {
        boolean debugMode = EditorBase.isDebugMode();
        DefaultMutableTreeNode next = start;
        boolean doShift = isCandidateNode(start);
        int loops = 0;
        search:
        while (true) {
            try {
                // When nextNode runs out the walk wraps once to the root; a second run-out, or any
                // exception, ends the search with null.
                next = nextNode(next, doShift);
                if (next == null) {
                    if (loops != 0) return null;
                    next = rootNode;
                    loops = 1;
                }
            } catch (Exception e) {
                return null;
            }

            try {
                while (true) {
                    // Reaching the start node again means a full cycle without a match.
                    if (next == start) return null;
                    doShift = isCandidateNode(next);
                    if (!isRejectedNode(next)) continue search;
                    // A match is returned only in debug mode.
                    if (debugMode) return next;
                    loops = 1;
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    private boolean isCandidateNode(DefaultMutableTreeNode n) {
        TreeItem2 node;
        try {
            node = (TreeItem2)n.getUserObject();
            // A node the evaluator does not match counts as a candidate here but is never a match
            // in isRejectedNode.
            if(!evaluator.isMatch(node)) return true;

            try {
                if (TreeNode2.hasOptionsFor(node, evaluator.getScope())) {
                    // isAllowedPair is consulted only for nodes with options in the evaluator's
                    // scope; when it holds, the node is a candidate but not a match.
                    if(isAllowedPair(evaluator, node, startValue, endValue)) return true;
                }
            } catch (Exception e) {
                // The exception comes back unchanged and is caught by the outer catch, which
                // returns false.
                throw unwrapException(e);
            }

            return matchesIndexedOrder(node);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isRejectedNode(DefaultMutableTreeNode n) {
        TreeItem2 node;
        try {
            node = (TreeItem2)n.getUserObject();
            if(!evaluator.isMatch(node)) return false;

            try {
                if (TreeNode2.hasOptionsFor(node, evaluator.getScope())) {
                    if(isAllowedPair(evaluator, node, startValue, endValue)) return false;
                }
            } catch (Exception e) {
                throw unwrapException(e);
            }

            return matchesIndexedOrder(node);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean matchesIndexedOrder(TreeItem2 node) {

        CreditRating firstEval = evaluator.resultFor(node, startValue);
        // A missing or not-applicable result for either entry rules the node out before any rank
        // is read.
        if(CreditRating.isNullOrNotApplicable(firstEval)) return false;
        CreditRating secondEval = evaluator.resultFor(node, endValue);
        if(CreditRating.isNullOrNotApplicable(secondEval)) return false;

        // Strict test: both results must have identical primary and secondary parts and the start
        // rank must be lower, so ranks 1 and 3 pass while 3 and 3 do not.
        if( (firstEval.requirePrimary()== firstEval.secondary()) &&
                (secondEval.requirePrimary()==secondEval.secondary()) &&
                (firstEval.requirePrimary().rank() < secondEval.requirePrimary().rank())) return true;

        // For a node that reaches the configured level the part check is dropped and rank alone
        // decides, so ranks 1 and 3 pass even when a result's parts differ; a node below that
        // level fails here.
        return node.reachesLevel(columnCount) ? firstEval.requirePrimary().rank() < secondEval.requirePrimary().rank() :
                false;
    }

    private static Exception unwrapException(Exception e) {
        return e;
    }
}
