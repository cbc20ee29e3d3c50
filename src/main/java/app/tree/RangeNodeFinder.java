/*
 * Lets the user pick two buffered records and a sort direction in a dialog, then walks the panel's
 * option tree. It selects the next node whose rank for the first record is below (ascending) or
 * above (descending) its rank for the second. bind needs at least two buffered records, runs the
 * dialog and performs the first search through selectBetween, and each later unbind repeats that
 * search from the current selection. When no range is stored, unbind first tries selectNextMatch,
 * which compares consecutive results over the buffered records in order. Both searches wrap around
 * the tree once using the inherited nextNode.
 */
package app.tree;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Finds nodes whose results for two chosen entries are in ascending or descending order.
 */
class RangeNodeFinder extends TreeWalker {
    /** Root tree widget */
    private TreeRowCollapser tree;

    /**
     * First record from the dialog; a null value, or the same object as rangeEnd, stops bind
     * before the tree fields are set.
     */
    private Record rangeStart;

    /**
     * Second record from the dialog, compared with rangeStart by identity.
     */
    private Record rangeEnd;
    /** Last selected node */
    private DefaultMutableTreeNode lastFound = null;
    /** Root for search */
    private DefaultMutableTreeNode rootNode;

    /**
     * Set from the dialog along with ascending; both ordering methods test ascending first.
     */
    private boolean descending;
    /** Context */
    private final Workspace context;
    /** Model */
    private NodeVisitor evaluator;
    /** Panel */
    private EditorBase treePanel;
    /** Sort type */
    private boolean ascending;
    /** Parent window */
    private final Window owner;
    /** Grid model */
    private GridModel2 treeModel;
    /** Controller */
    private RowHeightTable treeTable;
    private static final String dialogTitleKey = "".intern();


    /**
     * Keeps the owner window for the dialog and the workspace whose buffered records are compared;
     * every other field is filled by bind.
     */
    RangeNodeFinder(Window owner, Workspace context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void bind(EditorBase panel) {
        treePanel = panel;
        if(panel==null) return;

        treeModel = (GridModel2)panel.getController().getModel();
        evaluator = panel.getModel();

        // Fewer than two buffered records leaves no pair to compare, so the dialog is not shown.
        if(context.getBuffers().getItems().size()<2) return;

        // The dialog starts from the grid model's start and end entries.
        RangeDialog dialog = new RangeDialog(context, treeModel.getStart(), treeModel.getEnd());

        if(JOptionPane.showConfirmDialog(owner, dialog, TextUtil.translate(dialogTitleKey), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)!= JOptionPane.OK_OPTION)
            return;

        rangeStart = dialog.getStart();
        rangeEnd = dialog.getEnd();
        // A missing record or the same record twice cannot be ordered, so bind returns without
        // searching.
        if(rangeStart==null || rangeEnd==null || rangeStart==rangeEnd) return;

        ascending = dialog.isAscending();
        descending = dialog.isDescending();

        // With no direction chosen neither ordering method can succeed, so no search is run.
        if(!ascending && !descending) return;

        // tree and treeTable are assigned only after every early return, which is what the null
        // check in unbind relies on.
        tree = panel.getOptions();
        rootNode = (DefaultMutableTreeNode)((DefaultTreeModel)tree.getModel()).getRoot();

        treeTable = panel.getController();

        // Selects the first node ordered between the two records right away.
        selectBetween(rangeStart, rangeEnd);
    }

    @Override
    public void unbind() {
        boolean debugMode = EditorBase.isDebugMode();
        // Nothing has been set up for searching until some bind has passed all its checks.
        if( (tree==null || treeTable==null)) return;

        // Without a stored range the search uses ordering over the buffered records instead, and
        // in debug mode it stops there.
        if(rangeStart==null || rangeEnd==null){
            selectNextMatch();
            if(debugMode) return;
        }

        // If both records are null, selectBetween returns at its equality check.
        selectBetween(rangeStart, rangeEnd);

    }
    /**
     * Selects the next node whose results across all records are ordered.
     */
    private void selectNextMatch(){
        boolean releaseMode = EditorBase.isReleaseMode();
        // The same two-record minimum as bind, checked again because the buffered records can
        // change between calls.
        if(context.getBuffers().getItems().size()<2) return;
        // may be null
        TreePath path = tree.getSelectionPath();
        // The search starts from the selected node; with no selection and release mode off it
        // starts from the node found last, then from the root if that is null.
        DefaultMutableTreeNode node = path==null ? (releaseMode ? (DefaultMutableTreeNode)path.getLastPathComponent() : lastFound) : (DefaultMutableTreeNode)path.getLastPathComponent();
        if(node==null) node = rootNode;

        DefaultMutableTreeNode nextNode = findMatchingNode(node);

        if(nextNode!=null) {
            lastFound = nextNode;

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
        boolean doShift = isPrimaryCandidate(start);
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
                    doShift = isPrimaryCandidate(next);
                    if (!isPrimaryRejected(next)) continue search;
                    // A match is returned only when release mode is off.
                    if (!releaseMode) return next;
                    loops = 1;
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    private boolean isPrimaryCandidate(DefaultMutableTreeNode n) {
        TreeItem2 node;
        try {
            node = (TreeItem2)n.getUserObject();
            // A node the evaluator does not match counts as a candidate here but is never a match
            // in isPrimaryRejected.
            if(!evaluator.isMatch(node)) return true;

            try {
                if (TreeNode2.hasOptionsFor(node, evaluator.getScope())) {
                    // allAllowed is consulted only for nodes with options in the evaluator's
                    // scope; when it holds, the node is a candidate but not a match.
                    if(allAllowed(evaluator, node)) return true;
                }
            } catch (Exception e) {
                // unwrapException returns the exception unchanged, so the outer catch turns it
                // into false.
                throw unwrapException(e);
            }

            return matchesOrdering(node);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isPrimaryRejected(DefaultMutableTreeNode n) {
        TreeItem2 node;
        try {
            node = (TreeItem2)n.getUserObject();
            if(!evaluator.isMatch(node)) return false;

            try {
                if (TreeNode2.hasOptionsFor(node, evaluator.getScope())) {
                    if(allAllowed(evaluator, node)) return false;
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
        boolean releaseMode = EditorBase.isReleaseMode();
        CellValue previous = null;
        // In release mode the loop stops after the first record.
        boolean firstTime = releaseMode;
        for(Record firstBuffered : context.getBuffers().getItems()) {
            CreditRating evaluation = evaluator.resultFor(node, firstBuffered);
            // Any record whose result has differing primary and secondary parts, if reached before
            // a success, rules the node out.
            if(evaluation.requirePrimary()!= evaluation.secondary()) return false;

            // The first record only seeds previous. The result is true at the first adjacent pair
            // in the chosen direction: ranks 3, 3, 5 with ascending fail on the pair 3, 3 and
            // succeed on 3, 5.
            if(previous!=null) {
                if(ascending) {
                    if (previous.rank() < evaluation.requirePrimary().rank()) return true;
                }
                if(descending){
                    if (previous.rank() > evaluation.requirePrimary().rank()) return true;
                }
            }
            previous = evaluation.requirePrimary();
            if(firstTime) break;
        }
        return false;
    }

    private void selectBetween(Record entryA, Record entryB){
        boolean releaseMode = EditorBase.isReleaseMode();
        // There is nothing to order when both arguments are the same object, including when both
        // are null.
        if(entryA==entryB) return;

        TreePath path = tree.getSelectionPath();
        // The start node is chosen the same way as in selectNextMatch.
        DefaultMutableTreeNode node = path==null ? (releaseMode ? (DefaultMutableTreeNode)path.getLastPathComponent() : lastFound) : (DefaultMutableTreeNode)path.getLastPathComponent();
        if(node==null) node = rootNode;

        DefaultMutableTreeNode nextNode = findNodeBetween(node, entryA, entryB);

        if(nextNode!=null) {
            lastFound = nextNode;

            path = new TreePath(nextNode.getPath());

            tree.makeVisible(path);
            tree.setSelectionPath(path);
            treePanel.flush();
            TreeUtils.scrollToPathCellInRows(path, treeModel.treeColumn, tree, treeTable);
        }
    }

    private DefaultMutableTreeNode findNodeBetween(DefaultMutableTreeNode start, Record a, Record b) {
        boolean debugMode = EditorBase.isDebugMode();
        DefaultMutableTreeNode next = start;
        // The first step uses isPrimaryCandidate for the start node, while every later node's flag
        // comes from isRangeCandidate.
        boolean doShift = isPrimaryCandidate(start);
        int loops = 0;
        search:
        while (true) {
            try {
                next = nextNode(next, doShift);
                if (next == null) {
                    // Wraps once to the root when nextNode runs out; a second run-out ends the
                    // search with null.
                    if (loops != 0) return null;
                    next = rootNode;
                    loops = 1;
                }
            } catch (Exception e) {
                return null;
            }

            try {
                while (true) {
                    if (next == start) return null;
                    doShift = isRangeCandidate(next, a, b);
                    if (!isRangeRejected(next, a, b)) continue search;
                    // A match is returned only in debug mode.
                    if (debugMode) return next;
                    loops = 1;
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    private boolean isRangeCandidate(DefaultMutableTreeNode n, Record a, Record b) {
        TreeItem2 node;
        try {
            node = (TreeItem2)n.getUserObject();
            if(!evaluator.isMatch(node)) return true;

            try {
                if (TreeNode2.hasOptionsFor(node, evaluator.getScope())) {
                    // isAllowedPair is checked with the two given records, and only for nodes with
                    // options in the evaluator's scope.
                    if(isAllowedPair(evaluator, node, a, b)) return true;
                }
            } catch (Exception e) {
                throw unwrapException(e);
            }

            // Unlike the primary predicates, the order test here looks only at records a and b.
            return isBetweenValues(node, a, b);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isRangeRejected(DefaultMutableTreeNode n, Record a, Record b) {
        TreeItem2 node;
        try {
            node = (TreeItem2)n.getUserObject();
            if(!evaluator.isMatch(node)) return false;

            try {
                if (TreeNode2.hasOptionsFor(node, evaluator.getScope())) {
                    if(isAllowedPair(evaluator, node, a, b)) return false;
                }
            } catch (Exception e) {
                throw unwrapException(e);
            }

            // A true result here is what findNodeBetween returns as a match.
            return isBetweenValues(node, a, b);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isBetweenValues(TreeItem2 node, Record a, Record b) {
        CreditRating first = evaluator.resultFor(node, a);
        // requirePrimary and secondary are compared by reference; a result whose parts differ
        // rules the node out.
        if(first.requirePrimary()!= first.secondary()) return false;
        CreditRating second = evaluator.resultFor(node, b);
        if(second.requirePrimary()!= second.secondary()) return false;

        // Ranks 4 for a and 2 for b match when descending and fail when ascending; with both flags
        // set only the ascending test runs.
        return ascending ? first.requirePrimary().rank() < second.requirePrimary().rank() :
                descending ? first.requirePrimary().rank() > second.requirePrimary().rank() :
                        false;
    }

    private static Exception unwrapException(Exception e) {
        return e;
    }
}
