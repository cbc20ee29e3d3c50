/*
 * Extends JTree with lookup and bulk expand or collapse helpers. findNode walks the model
 * breadth-first and revealNode selects and scrolls to its hit; expandRowsToDepth and expandRows
 * take explicit rows, else the selection, else the root, and turn rows into nodes before changing
 * anything. expandNode recurses, using childrenAccepted and the node filter, and expandAllVisible
 * repeats expandRows one level deeper per round. A static mode shared by all instances, 54 after
 * class load, steers these walks through getMode and guard.
 */
package app.tree;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * JTree with helpers to find, reveal and expand nodes.
 */
public class FilterableTree extends JTree {
    /**
     * While null, isAllowed rejects every value.
     */
    private Set<Object> allowedValues;
    /**
     * Consulted by childrenAccepted; while null, no node counts as having accepted children.
     */
    private NodePredicate nodeFilter;

    public FilterableTree() {
        // Each constructor adds its own ExpandGuard.
        this.addTreeWillExpandListener(new ExpandGuard());
    }

    public FilterableTree(TreeNode x) {
        super(x);
        this.addTreeWillExpandListener(new ExpandGuard());
    }

    public FilterableTree(Workspace workspace, DefaultMutableTreeNode node) {
        super(node);
        this.addTreeWillExpandListener(new ExpandGuard());
    }

    /**
     * The replaced renderer's class name is logged unless its class is exactly
     * DefaultTreeCellRenderer, so subclasses of it are logged too.
     */
    @Override
    public void setCellRenderer(TreeCellRenderer x) {
        TreeCellRenderer cr = this.getCellRenderer();

        if ((cr != null) && DefaultTreeCellRenderer.class != cr.getClass()) {
            DebugLog.logPair(messages[1], (Object) cr.getClass().getCanonicalName());
        }

        super.setCellRenderer(x);
    }

    public void setNodeFilter(NodePredicate filter) {
        this.nodeFilter = filter;
    }

    /**
     * Breadth-first, so among nodes with equal user objects the shallowest, then leftmost, wins; a
     * null argument returns null. While the mode is 0 only the root is examined.
     */
    public DefaultMutableTreeNode findNode(Object x) {
        int currentMode = getMode();

        if (x == null) return null;

        DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
        Enumeration e = root.breadthFirstEnumeration();
        DefaultMutableTreeNode res;

        while (e.hasMoreElements()) {
            res = (DefaultMutableTreeNode)e.nextElement();

            if (x.equals(res.getUserObject())) {
                return res;
            }

            if (currentMode == 0) {
                break;
            }
        }

        return null;
    }

    public void setAllowedValues(Set<Object> allowed) {
        this.allowedValues = allowed;
    }

    boolean isAllowed(Object x) {
        return (allowedValues != null) && allowedValues.contains(x);
    }

    /**
     * Values with no node are ignored. The path is added to the selection rather than replacing
     * it, and scrollPathToVisible expands its ancestors so the row can show.
     */
    public void revealNode(Object x) {
        DefaultMutableTreeNode equivNode = findNode(x);

        if (equivNode == null) {
            return;
        }

        TreePath path = new TreePath(equivNode.getPath());
        this.addSelectionPath(path);
        this.scrollPathToVisible(path);
    }

    public void expandToDepth(int maxDepth) {
        TreeUtils.collapseToDepth(this, maxDepth);
    }

    public void expandRowsToDepth(int depth, int[] rowNumbers, boolean keepCurrentState) {
        int currentMode = getMode();

        if ((rowNumbers == null) || (rowNumbers.length == 0)) {
            rowNumbers = this.getSelectionRows();
        }

        // without selected rows the whole tree is handled from the root
        if ((rowNumbers == null) || (rowNumbers.length == 0)) {
            expandNode((DefaultMutableTreeNode)treeModel.getRoot(), depth, keepCurrentState);

            if (currentMode != 0) {
                return;
            }
        }

        // All rows become nodes before any node is touched, since collapsing one subtree renumbers
        // the rows below it.
        DefaultMutableTreeNode[] subRoots = new DefaultMutableTreeNode[rowNumbers.length];

        for (int rowIndex = 0; rowIndex < rowNumbers.length; rowIndex++) {
            // getPathForRow returns null for an out-of-range row, which ends in a
            // NullPointerException here.
            subRoots[rowIndex] = (DefaultMutableTreeNode)this.getPathForRow(rowNumbers[rowIndex]).getLastPathComponent();

            if (currentMode == 0) {
                return;
            }
        }

        for (DefaultMutableTreeNode subRoot: subRoots) {
            expandNode(subRoot, depth, keepCurrentState);
        }
    }

    /**
     * Decides per node whether to walk on. level is the path length, 1 for the root. While guard()
     * is 0, a node whose children all pass the filter walks on when the flag is set and level <=
     * depth; any other node walks on only when level < depth. With depth 2 the root (level 1)
     * walks on, and a level-2 node only if its children all pass and the flag is true. Leaves
     * never walk on. A node that stops is collapsed and its subtree skipped; one that walks on is
     * left as it is and its children are visited.
     */
    private void expandNode(DefaultMutableTreeNode x, int depth, boolean expanding) {
        int guard = guard();

        try {
            TreePath p = new TreePath(x.getPath());
            int level = p.getPathCount();
            boolean expand;

            if ((level <= 0) && (guard == 0)) {
                expand = true;
            } else if (childrenAccepted(x) && (guard == 0)) {
                expand = expanding && (level <= depth);
            } else {
                expand = level < depth;
            }

            if (x.isLeaf()) {
                expand = false;
            }

            if (!expand) {
                TreeUtils.collapseNode(this, x);

                return;
            }

            // children get the caller's flag, not the value computed for this node
            for (Enumeration subNodes = x.children(); subNodes.hasMoreElements();) {
                DefaultMutableTreeNode subNode = (DefaultMutableTreeNode)subNodes.nextElement();

                this.expandNode(subNode, depth, expanding);

                if (guard != 0) {
                    return;
                }
            }
        } catch (Exception err) {
            DebugLog.unwrap(err);
        }
    }

    /**
     * True only when a filter is set and, while guard() is 0, it accepts every child; a childless
     * node then yields true.
     */
    private boolean childrenAccepted(DefaultMutableTreeNode x) {
        int guard = guard();

        if (nodeFilter == null) {
            return false;
        }

        for (Enumeration subNodes = x.children(); subNodes.hasMoreElements();) {
            DefaultMutableTreeNode subNode = (DefaultMutableTreeNode)subNodes.nextElement();
            boolean good = nodeFilter.accepts(subNode);

            if (guard != 0) {
                return good;
            }

            if (!good) {
                return false;
            }
        }

        return true;
    }

    /**
     * Chooses and resolves rows as expandRowsToDepth does, but hands each subtree, with the
     * predicate, to TreeUtils.collapseAtDepth.
     */
    public void expandRows(int depth, int[] rowNumbers, ObjectPredicate predicate) {
        int guard = guard();

        if ((rowNumbers == null) || (rowNumbers.length == 0)) {
            rowNumbers = this.getSelectionRows();
        }

        // without selected rows the whole tree is handled from the root
        if ((rowNumbers == null) || (rowNumbers.length == 0)) {
            TreeUtils.collapseAtDepth(this, (DefaultMutableTreeNode)treeModel.getRoot(), depth, predicate);

            if (guard == 0) {
                return;
            }
        }

        DefaultMutableTreeNode[] subRoots = new DefaultMutableTreeNode[rowNumbers.length];

        for (int rowIndex = 0; rowIndex < rowNumbers.length; rowIndex++) {
            subRoots[rowIndex] = (DefaultMutableTreeNode)this.getPathForRow(rowNumbers[rowIndex]).getLastPathComponent();

            if (guard != 0) {
                return;
            }
        }

        for (DefaultMutableTreeNode subRoot: subRoots) {
            TreeUtils.collapseAtDepth(this, subRoot, depth, predicate);
        }
    }

    /**
     * Does nothing above 20 visible rows. Each round runs expandRows one level deeper from the
     * selection or the root, rejecting pinned ConfigNode objects and accepting any other object.
     */
    public void expandAllVisible() {
        int currentMode = getMode();
        int MaxIterations = 3;
        int TreeSizeLimit = 20;
        int numRows = this.getRowCount();

        if (numRows > TreeSizeLimit) {
            return;
        }

        // go one level deeper each round until the tree is large enough or stops growing
        for (int depth = 1; ; depth++) {
            expandRows(depth, null, obj -> {
                if (obj instanceof ConfigNode) {
                    ConfigNode x = (ConfigNode)obj;
                    return !x.isPinned();
                } else {
                    return true;
                }
            });

            int rowCount = getRowCount();

            // numRows still holds the count from before the round: at depth 4 with 12 rows before
            // and after, the loop stops here.
            if (depth > MaxIterations && numRows == rowCount) { break; }

            numRows = this.getRowCount();

            // With a non-zero mode, reaching 20 rows returns.
            while (numRows >= TreeSizeLimit) {
                if (currentMode != 0) {
                    return;
                }
            }
        }
    }

    /**
     * The current renderer must be an ItemCellRenderer; otherwise, or if register throws, the
     * type's simple name is logged under messages[0].
     */
    public void registerRenderer(Class badType, TreeCellRenderer rr) {
        try {
            ((ItemCellRenderer)this.getCellRenderer()).register(badType, rr);
        } catch (Exception err) {
            DebugLog.logPair(messages[0], (Object) badType.getSimpleName());
        }
    }

    /**
     * Static, so setMode affects every FilterableTree at once.
     */
    private static int mode;

    /**
     * Log labels: index 0 for registerRenderer, index 1 for setCellRenderer.
     */
    private static final String[] messages;

    public static void setMode(int i) {
        mode = i;
    }

    public static int getMode() {
        return mode;
    }

    /**
     * 0x15 (21) while the mode is 0, else 0; with the default 54 it is 0.
     */
    public static int guard() {
        return getMode() == 0 ? 0x15 : 0;
    }

    static {
        setMode(54);

        String js = "";
        String[] inputs = new String[2];
        Arrays.fill(inputs, "");
        int nc = 0;
        int limit = "".length();
        int terminator = 77;
        char l = '\u0015';
        int cStart = -1;

        // each length-prefixed segment is xor-decoded with a seven-step key
        while (limit > 0) {
            cStart++;

            char[] chars = js.substring(cStart, cStart + l).toCharArray();
            int index = 0;

            do {
                char delta;

                switch (index % 7) {
                case 1:
                    delta = 80;

                    break;

                case 2:
                    delta = 120;

                    break;

                case 3:
                    delta = 116;

                    break;

                case 4:
                    delta = 124;

                    break;

                case 5:
                    delta = 60;

                    break;

                case 6:
                    delta = 35;

                    break;

                default:
                    delta = 122;
                }

                chars[index] = (char)(chars[index] ^ (terminator ^ delta));
                index++;
            } while (index < chars.length);

            inputs[nc++] = new String(chars).intern();

            // Moves past the segment; if text remains, the char there is the next segment's
            // length, stepped over by the cStart++ of the next pass.
            if ((cStart += l) < limit) {
                l = js.charAt(cStart);

                continue;
            }

            break;
        }
        messages = inputs;
    }
}
