/*
 * Collapses rows of a Swing tree whose nodes must be DefaultMutableTreeNode instances, since every
 * walk casts them. Each entry point works on the selected rows, or on the whole tree from the
 * model root when no rows are given. It first gathers the target paths recursively, depth first,
 * and then calls collapsePath on each. collapseRows picks a structural mode. collapseSelectedRows
 * and collapseForElement collapse and select the nodes tied to linked tree items. collapseByStatus
 * collapses the nodes that evaluate to SOME.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TreeExpander {

    /**
     * A null or empty rows array collapses from the model root; otherwise each selected row's
     * subtree is handled on its own with the same mode.
     */
    public static void collapseRows(Workspace project, int mode, RowSelectionRenderer style, int[] rows) {
        String currentPath = Node.getCurrentPath();
        if (rows == null || rows.length == 0) {
            TreeModel model = style.getModel();
            TreePath root = new TreePath(model.getRoot());
            collapseSubtree(project, style, mode, root);
            if (currentPath == null) {
                return;
            }
        }

        for (int row : rows) {
            TreePath path = style.getPathForRow(row);
            collapseSubtree(project, style, mode, path);
            if (currentPath != null) {
                break;
            }
        }
    }

    /**
     * All paths are gathered first and then collapsed, in depth-first order.
     */
    private static void collapseSubtree(Workspace project, JTree tree, int mode, TreePath rootPath) {
        String currentPath = Node.getCurrentPath();
        List<TreePath> collected = new ArrayList();
        collectByMode(project, collected, mode, rootPath);

        for (TreePath pathToCollapse : collected) {
            tree.collapsePath(pathToCollapse);
            if (currentPath != null) {
                break;
            }
        }
    }

    /**
     * Only modes 1, 2 and 3 collect anything; any other value leaves the list empty, so nothing is
     * collapsed.
     */
    private static void collectByMode(Workspace project, List<TreePath> out, int mode, TreePath path) {
        if (mode == 1) {
            collectIfChildrenPositive(project, out, mode, path);
        }

        if (mode == 2) {
            collectIfAnyPositive(project, out, mode, path);
        }

        if (mode == 3) {
            collectByUserObject(project, out, mode, path);
        }
    }

    /**
     * Descends while at least one child is expandable, and otherwise collects this path. Example:
     * a node whose two children are both non-expandable is itself collected; if one child is
     * expandable, only the paths found beneath its children are collected.
     */
    private static void collectIfChildrenPositive(Workspace project, List<TreePath> out, int mode, TreePath path) {
        String currentPath = Node.getCurrentPath();
        DefaultMutableTreeNode dmn = (DefaultMutableTreeNode) path.getLastPathComponent();

        int[] flags = countChildFlags(dmn);
        if (flags[0] > 0) {
            collectChildren(project, out, mode, path);
            if (currentPath == null) {
                return;
            }
        }

        out.add(path);
    }

    /**
     * Like mode 1, but it also descends when any child is loaded, so collection stops only at
     * nodes with no expandable and no loaded child.
     */
    private static void collectIfAnyPositive(Workspace project, List<TreePath> out, int mode, TreePath path) {

        String currentPath = Node.getCurrentPath();

        DefaultMutableTreeNode mutableTreeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
        int[] flags = countChildFlags(mutableTreeNode);
        if (flags[0] > 0 || flags[1] > 0) {
            collectChildren(project, out, mode, path);
            if (currentPath == null) {
                return;
            }
        }

        out.add(path);
    }

    /**
     * Tree items and nodes with a non-null branch are collected without descending; any other user
     * object, null included, recurses into the children, so a leaf that matches neither adds
     * nothing.
     */
    private static void collectByUserObject(Workspace project, List<TreePath> out, int mode, TreePath path) {
        DefaultMutableTreeNode dmn = (DefaultMutableTreeNode) path.getLastPathComponent();
        Object uo = dmn.getUserObject();

        if (uo instanceof TreeItem2) {
            out.add(path);
            return;
        }

        if (uo instanceof Node blk) {

            if (blk.getBranch() != null) {
                out.add(path);
                return;
            }
        }

        collectChildren(project, out, mode, path);
    }

    private static void collectChildren(Workspace project, List<TreePath> out, int mode, TreePath path) {
        DefaultMutableTreeNode dmn = (DefaultMutableTreeNode) path.getLastPathComponent();
        String currentPath = Node.getCurrentPath();
        Enumeration en = dmn.children();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode ch = (DefaultMutableTreeNode) en.nextElement();
            TreePath content = path.pathByAddingChild(ch);
            collectByMode(project, out, mode, content);
            if (currentPath != null) {
                break;
            }
        }
    }

    /**
     * Returns {expandable children, loaded children}. A child whose user object is not a Node
     * fails the cast, and the outer catch skips it. An exception from isExpandable or isLoaded
     * also ends that child's checks, though a count already made for it stays.
     */
    private static int[] countChildFlags(DefaultMutableTreeNode dm) {
        String currentPath = Node.getCurrentPath();
        int[] res = new int[2];
        Enumeration en = dm.children();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode ch = (DefaultMutableTreeNode) en.nextElement();
            Object uo = ch.getUserObject();
            try {
                Node n = (Node) uo;
                try {
                    if (n.isExpandable()) {
                        res[0]++;
                    }
                } catch (Exception ex) {
                    throw unwrap(ex);
                }
                try {
                    if (n.isLoaded()) {
                        res[1]++;
                    }
                } catch (Exception ex) {
                    throw unwrap(ex);
                }
            } catch (Exception ignore) {
            }
            if (currentPath != null) {
                break;
            }
        }
        return res;
    }

    /**
     * Gathers the tree items linked to config groups under the selected rows, or under the whole
     * tree when none are selected. It then searches the entire tree from the root for nodes
     * showing those items, so matches outside the selection are collapsed and selected too.
     */
    static void collapseSelectedRows(Workspace project, RowSelectionRenderer tableStyle, int[] rows) {
        TreeModel model = tableStyle.getModel();
        TreePath root = new TreePath(model.getRoot());
        String currentPath = Node.getCurrentPath();
        Set<TreeItem2> items = new HashSet();
        if (rows == null || rows.length == 0) {
            gatherReferenced(items, root);
            if (currentPath == null) {
                collapseMatching(project, tableStyle, root, items);
                return;
            }
        }
        for (int row : rows) {
            TreePath path = tableStyle.getPathForRow(row);
            gatherReferenced(items, path);
            if (currentPath != null) {
                return;
            }
        }
        collapseMatching(project, tableStyle, root, items);
    }

    /**
     * Only an element whose class is exactly ConfigNode qualifies; null and subclasses return with
     * nothing changed. The items come from its body and that body's descendants.
     */
    static void collapseForElement(Workspace project, RowSelectionRenderer tableStyle, Node e) {
        if (e == null) {
            return;
        }
        if (e.getClass() != ConfigNode.class) {
            return;
        }
        TreeModel model = tableStyle.getModel();
        TreePath root = new TreePath(model.getRoot());
        Set<TreeItem2> items = new HashSet();
        gatherFromGroup(items, e.getBody());
        collapseMatching(project, tableStyle, root, items);
    }

    /**
     * The selection is cleared first, then each match is collapsed and added, so the selection
     * ends up holding the matched paths.
     */
    private static void collapseMatching(Workspace project, RowSelectionRenderer tableStyle, TreePath root, Set<TreeItem2> items) {
        String currentPath = Node.getCurrentPath();
        List<TreePath> toCollapse = new ArrayList();
        collectMatching(project, toCollapse, items, root);
        tableStyle.clearSelection();
        for (TreePath p : toCollapse) {
            tableStyle.collapsePath(p);
            tableStyle.addSelectionPath(p);
            if (currentPath != null) {
                break;
            }
        }
    }

    /**
     * A Catalog user object adds the bodies of all its items and returns; a user object whose
     * class is exactly ConfigNode adds itself; anything else adds nothing.
     */
    private static void gatherReferenced(Set<TreeItem2> into, TreePath path) {
        String currentPath = Node.getCurrentPath();
        DefaultMutableTreeNode dmn = (DefaultMutableTreeNode) path.getLastPathComponent();
        Object uo = dmn.getUserObject();
        if (uo instanceof Catalog) {
            Catalog body = (Catalog) uo;
            for (Node c : body.getItems()) {
                gatherFromGroup(into, c.getBody());
                if (currentPath != null) {
                    return;
                }
                if (currentPath != null) {
                    break;
                }
            }
            if (currentPath == null) {
                return;
            }
        }
        Class cls = uo.getClass();
        if (cls == ConfigNode.class) {
            ConfigNode p = (ConfigNode) uo;
            gatherFromGroup(into, p);
        }
    }

    /**
     * Adds the store's linked properties for this group, then recurses into each child's body; a
     * null group, such as a child without a body, ends that branch.
     */
    private static void gatherFromGroup(Set<TreeItem2> into, ConfigNode group) {
        String currentPath = Node.getCurrentPath();
        if (group == null) {
            return;
        }
        into.addAll(group.getStore().getLinkedProperties(group));
        for (Node b : group.getChildren()) {
            gatherFromGroup(into, b.getBody());
            if (currentPath != null) {
                break;
            }
        }
    }

    /**
     * Row handling matches the other entry points: no rows means the whole tree from the root,
     * otherwise each row's subtree, with all paths collected before any is collapsed.
     */
    static void collapseByStatus(ScoreEvaluator2 app, RowSelectionRenderer tableStyle, int[] rows) {
        String currentPath = Node.getCurrentPath();
        TreeModel model = tableStyle.getModel();
        TreePath root = new TreePath(model.getRoot());
        List<TreePath> toCollapse = new ArrayList();
        if (rows == null || rows.length == 0) {
            collectByStatus(app, toCollapse, root);
            if (currentPath == null) {
                for (TreePath p : toCollapse) {
                    tableStyle.collapsePath(p);
                    if (currentPath != null) {
                        break;
                    }
                }
                return;
            }
        }
        for (int row : rows) {
            TreePath path = tableStyle.getPathForRow(row);
            collectByStatus(app, toCollapse, path);
            if (currentPath != null) {
                break;
            }
        }
        for (TreePath p : toCollapse) {
            tableStyle.collapsePath(p);
            if (currentPath != null) {
                break;
            }
        }
    }

    /**
     * Adds every node in the subtree whose Node user object evaluates to Comment.SOME, starting
     * node included. The walk keeps descending after a match, so nested matches are collapsed as
     * well. Each added path is rebuilt from the model root through dmn.getPath().
     */
    private static void collectByStatus(ScoreEvaluator2 app, List<TreePath> toCollapse, TreePath path) {
        DefaultMutableTreeNode dmn = (DefaultMutableTreeNode) path.getLastPathComponent();
        String currentPath = Node.getCurrentPath();
        Object uo = dmn.getUserObject();
        if (uo instanceof Node) {
            Node c = (Node) uo;
            if (app.evaluate(c) == Comment.SOME) {
                TreePath t = new TreePath(dmn.getPath());
                toCollapse.add(t);
            }
        }
        Enumeration en = dmn.children();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode tmp = (DefaultMutableTreeNode) en.nextElement();
            TreePath content = path.pathByAddingChild(tmp);
            collectByStatus(app, toCollapse, content);
            if (currentPath != null) {
                break;
            }
        }
    }

    /**
     * Collects a FieldNode whose branch is in items, or a TreeItem2 that is itself in items. It
     * always descends into the children so nested matches are found; the labelled block lets a
     * FieldNode skip the TreeItem2 test.
     */
    private static void collectMatching(Workspace project, List<TreePath> out, Set<TreeItem2> items, TreePath path) {
        String currentPath = Node.getCurrentPath();
        DefaultMutableTreeNode dmn = (DefaultMutableTreeNode) path.getLastPathComponent();
        Object uo = dmn.getUserObject();
        checks: {
            if (uo instanceof FieldNode) {
                FieldNode e = (FieldNode) uo;
                TreeItem2 its = e.getBranch();
                if (its != null && items.contains(its)) {
                    out.add(path);
                }
                if (currentPath == null) {
                    break checks;
                }
            }
            if (uo instanceof TreeItem2) {
                TreeItem2 its = (TreeItem2) uo;
                if (items.contains(its)) {
                    out.add(path);
                }
            }
        }
        Enumeration en = dmn.children();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode ch = (DefaultMutableTreeNode) en.nextElement();
            TreePath content = path.pathByAddingChild(ch);
            collectMatching(project, out, items, content);
            if (currentPath != null) {
                break;
            }
        }
    }

    /**
     * Returns its argument unchanged; callers throw the result so that it lands in the enclosing
     * catch.
     */
    private static Exception unwrap(Exception ex) {
        return ex;
    }
}
