/*
 * Lets the user pick one entry and a sort direction in a dialog, then walks the panel's option
 * tree. It selects the next node whose rank for that entry under the panel's evaluator is below
 * (ascending) or above (descending) its rank under a second evaluator built on the parent scope.
 * bind collects the panel's models, runs the dialog and performs the first search, and each later
 * unbind repeats the search from the current selection. selectNextMatch picks the start node,
 * findMatchingNode steps through the tree with the inherited nextNode, and two predicates with
 * opposite early answers decide which nodes qualify.
 */
package app.tree;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Finds nodes whose results for one chosen entry, evaluated in the panel's scope
 * and in its parent scope, are in ascending or descending order.
 */
class DualRangeNodeFinder extends TreeWalker {
    /** Root tree widget */
    private TreeRowCollapser tree;
    /** Evaluator for the panel's scope */
    private NodeVisitor primaryEvaluator;
    /** Evaluator for the parent scope */
    private NodeVisitor secondaryEvaluator;
    /** Last selected node */
    private DefaultMutableTreeNode lastFound = null;
    /** Root for search */
    private DefaultMutableTreeNode rootNode;
    /** Context */
    private final Workspace context;

    /**
     * Entry chosen in the dialog; both evaluators compute their results for this one entry, so the
     * comparison is of one entry across two scopes.
     */
    private Record targetValue;
    /** Panel */
    private EditorBase treePanel;
    /** Sort type */
    private boolean ascending;
    /**
     * Read from the dialog together with ascending; matchesOrdering tests ascending first, so when
     * both are set the ascending comparison is the one used.
     */
    private boolean descending;
    /** Parent window */
    private final Window owner;
    /** Grid model */
    private GridModel2 treeModel;
    /** Controller */
    private RowHeightTable treeTable;
    private static final String dialogTitleKey = "".intern();


    /**
     * Keeps only the owner window for the dialog and the workspace passed to it; every other field
     * is filled by bind.
     */
    DualRangeNodeFinder(Window owner, Workspace context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void bind(EditorBase panel) {
        treePanel = panel;
        // With no panel there is nothing to search, and the other fields keep their earlier
        // values.
        if(panel==null) return;

        treeModel = (GridModel2)panel.getController().getModel();
        primaryEvaluator = panel.getModel();
        NodeGroup scope = primaryEvaluator.getScope();
        NodeGroup superScope = scope.getParent();

        // Without a parent scope there is nothing to compare against, so no secondary evaluator is
        // built and no dialog is shown.
        if(superScope==null) return;

        NodeTree config = ResourceHub.getDefaultCatalog();

        // Second evaluator over the parent scope, built with the default catalog, so the same node
        // and entry can be evaluated in both scopes.
        secondaryEvaluator = new NodeVisitor(superScope, config);

        String firstItem = scope.toString();
        String lastItem = superScope.toString();

        // The dialog shows the two scope names and starts from the grid model's start entry.
        ValueRangeDialog dialog = new ValueRangeDialog(context, firstItem, lastItem, treeModel.getStart());

        // Any answer other than OK, including closing the dialog, ends bind without searching.
        if(JOptionPane.showConfirmDialog(owner, dialog, TextUtil.translate(dialogTitleKey), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)!= JOptionPane.OK_OPTION)
            return;

        targetValue = dialog.getValue();

        ascending = dialog.isAscending();
        descending = dialog.isDescending();

        // With no direction chosen matchesOrdering can never succeed, so the search is skipped.
        if(!ascending && !descending) return;

        // tree and treeTable are assigned only here, after every early return, which is what the
        // null check in unbind relies on.
        tree = panel.getOptions();
        rootNode = (DefaultMutableTreeNode)((DefaultTreeModel)tree.getModel()).getRoot();

        treeTable = panel.getController();

        // Selects the first match right away; unbind repeats this to step to the next one.
        selectNextMatch();
    }

    @Override
    public void unbind() {

        // Both fields stay null until some bind has passed all its checks, and until then there is
        // nothing to search.
        if(tree==null || treeTable==null) return;

        selectNextMatch();
    }
    /**
     * Selects the next node whose results in both scopes are ordered.
     */
    private void selectNextMatch(){
        boolean debugMode = EditorBase.isDebugMode();
        // may be null
        TreePath path = tree.getSelectionPath();
        // The search starts from the selected node; when nothing is selected and debug mode is on
        // it starts from the node found last, and when that is null it starts from the root.
        DefaultMutableTreeNode node = path==null ? (debugMode ? lastFound : (DefaultMutableTreeNode)path.getLastPathComponent()) : (DefaultMutableTreeNode)path.getLastPathComponent();
        if(node==null) node = rootNode;

        DefaultMutableTreeNode nextNode = findMatchingNode(node);

        if(nextNode!=null) {
            lastFound = nextNode;

            // The full path from the root lets the node be expanded into view, selected, and
            // scrolled to in the tree column of the row table.
            path = new TreePath(nextNode.getPath());
            tree.makeVisible(path);
            tree.setSelectionPath(path);
            treePanel.flush();
            TreeUtils.scrollToPathCellInRows(path, treeModel.treeColumn, tree, treeTable);
        }
    }
    /**
     * Finds the next matching node after the given start node, wrapping around once at the root.
     */
    private DefaultMutableTreeNode findMatchingNode(DefaultMutableTreeNode start) {
        boolean releaseMode = EditorBase.isReleaseMode();
        DefaultMutableTreeNode next = start;
        // The flag computed for the current node is passed to nextNode when stepping away from it,
        // so it is recomputed for every node visited.
        boolean doShift = isDualCandidate(start);
        int loops = 0;
        search:
        while (true) {
            try {
                // When nextNode runs out the walk wraps once to the root, and a second run-out
                // ends the search with null; any exception while stepping also ends it with null.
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
                    // Coming back to the start node means a whole cycle was walked without a
                    // match.
                    if (next == start) return null;
                    doShift = isDualCandidate(next);
                    // A false result means no match here, so control returns to the outer loop to
                    // step on.
                    if (!isDualRejected(next)) continue search;
                    if (!releaseMode) return next;
                    loops = 1;
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    private boolean isDualCandidate(DefaultMutableTreeNode n) {
        TreeItem2 node;
        try {
            node = (TreeItem2)n.getUserObject();
            try {
                // When neither scope gives a result for the node it counts as a candidate without
                // any order check.
                if (primaryEvaluator.evaluate3((TreeNode2) node) == null && secondaryEvaluator.evaluate3((TreeNode2) node) == null) return true;
            } catch (Exception e) {
                // unwrapException returns the exception unchanged, so this rethrow lands in the
                // outer catch, which turns any failure into false.
                throw unwrapException(e);
            }


            try {
                if (TreeNode2.hasOptionsFor(node, primaryEvaluator.getScope())) {
                    // Check results are compared with 1 only for nodes that have options in the
                    // panel's scope, and both scopes must give 1 for this early answer.
                    boolean primaryMatches = primaryEvaluator.getScope().getCheckResult(node, targetValue) == 1;
                    boolean secondaryMatches = secondaryEvaluator.getScope().getCheckResult(node, targetValue) == 1;
                    if (primaryMatches && secondaryMatches)
                        return true;
                }
            } catch (Exception e) {
                throw unwrapException(e);
            }

            return matchesOrdering(node);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isDualRejected(DefaultMutableTreeNode n) {
        TreeItem2 node;
        try {
            node = (TreeItem2)n.getUserObject();
            try {
                // Same checks as isDualCandidate with opposite early answers: no result in either
                // scope, or a check result of 1 in both scopes, means the node is not a match.
                if (primaryEvaluator.evaluate3((TreeNode2) node) == null && secondaryEvaluator.evaluate3((TreeNode2) node) == null) return false;
            } catch (Exception e) {
                throw unwrapException(e);
            }


            try {
                if (TreeNode2.hasOptionsFor(node, primaryEvaluator.getScope())) {
                    boolean primaryMatches = primaryEvaluator.getScope().getCheckResult(node, targetValue) == 1;
                    boolean secondaryMatches = secondaryEvaluator.getScope().getCheckResult(node, targetValue) == 1;
                    if (primaryMatches && secondaryMatches)
                        return false;
                }
            } catch (Exception e) {
                throw unwrapException(e);
            }

            return matchesOrdering(node);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean matchesOrdering(TreeItem2 node) {
        CreditRating firstEval = primaryEvaluator.resultFor(node, targetValue);
        // requirePrimary and secondary are compared by reference; a result whose two parts differ
        // is never counted as ordered.
        if(firstEval.requirePrimary()!= firstEval.secondary()) return false;
        CreditRating secondEval = secondaryEvaluator.resultFor(node, targetValue);
        if(secondEval.requirePrimary()!= secondEval.secondary()) return false;

        // Example: primary-scope rank 2 and parent-scope rank 5 match when ascending and fail when
        // descending, while equal ranks match neither.
        return ascending ? firstEval.requirePrimary().rank() < secondEval.requirePrimary().rank() :
                descending ? firstEval.requirePrimary().rank() > secondEval.requirePrimary().rank() :
                        false;
    }

    private static Exception unwrapException(Exception e) {
        return e;
    }

}
