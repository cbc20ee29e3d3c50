/*
 * Builds its tree from the workspace's ModuleTree, keeping only groups found in its flattened set,
 * then expands the tree according to its size and makes every node whose group is among the
 * matches visible. The matches set is filled once at construction; getMatchingItems reads it and
 * matchesOf hands it out. buildTree installs the match renderer and selection listener after the
 * model is in place.
 */
package app.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree of the visible groups of a workspace that reveals the given matches.
 */
public class FilteredNodeTree extends FilterableTree {
    /**
     * Filled once by the constructor; a null or empty collection leaves it empty. matchesOf
     * returns this very set, not a copy.
     */
    private final Set<NodeGroup> matches = new HashSet();
    private Workspace source;
    private Set<NodeGroup> visible;

    public FilteredNodeTree(Workspace x, Collection<NodeGroup> shown) {
        if ((shown != null) && (shown.size() > 0)) {
            matches.addAll(shown);
        }

        // Runs after matches is filled, because buildTree ends by revealing the matches.
        buildTree(x);
    }

    private void buildTree(Workspace x) {
        source = x;
        this.setBackground(Color.WHITE);

        ModuleTree data = x.getDocuments();
        boolean active = Flags.active();

        visible = new HashSet<NodeGroup>();
        // Must be filled before createGroupNode, which keeps only children found in this set.
        visible.addAll(data.flatten());

        DefaultMutableTreeNode root = createGroupNode(data);

        ((DefaultTreeModel)getModel()).setRoot(root);

        // large trees are only opened one level
        if (data.count() > 25) {
            expandRowsToDepth(1, null, 1 != 0);

            // When Flags.active() is false, the large tree is also opened to depth 1000 after the
            // depth-1 pass.
            if (!active) expandRowsToDepth(1000, null, 1 != 0);
        } else {
            expandRowsToDepth(1000, null, 1 != 0);
        }

        revealMatches();
        setCellRenderer(new MatchRenderer(this));
        addTreeSelectionListener(new MatchSelectionListener(this, x, null));

        // Added on top of the ExpandGuard the superclass constructor already installed.
        addTreeWillExpandListener(new ExpandGuard());
    }

    private void revealMatches() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();

        expandToMatches(root);
    }

    /**
     * Post-order walk that returns true when this node or any descendant is a match. A node with a
     * matching descendant is not made visible itself: makeVisible on the descendant already
     * expands every ancestor, this node included.
     */
    private boolean expandToMatches(DefaultMutableTreeNode n) {
        boolean verbose = Flags.verbose();
        boolean expand = false;

        if (n.getChildCount() > 0) {
            for (Enumeration i = n.children(); i.hasMoreElements();) {
                DefaultMutableTreeNode subNode = (DefaultMutableTreeNode)i.nextElement();

                // |= rather than || so every child is visited and all matches are revealed, not
                // just the first.
                expand |= expandToMatches(subNode);

                if (verbose) {
                    break;
                }

            }

            if (!verbose) {
                if (expand) return 1 != 0;
            }
        }

        Object x = n.getUserObject();
        boolean handled = matches.contains(x);

        if (handled) {
            TreePath p = new TreePath(n.getPath());

            this.makeVisible(p);

            return 1 != 0;
        } else {
            return false;
        }
    }

    /**
     * @return  a list of the matching items
     */
    public List<NodeGroup> getMatchingItems() {
        boolean active = Flags.active();
        List<NodeGroup> out = new ArrayList();
        Iterator<NodeGroup> iter = source.getDocuments().flatten().iterator();

        while (iter.hasNext()) {
            NodeGroup candidate = iter.next();

            // Results follow the order of the flattened workspace, not the order in which the
            // matches were given.
            if (matches.contains(candidate)) {
                out.add(candidate);
            }

            if (!active) {
                break;
            }
        }

        return out;
    }

    /**
     * Make the root node of a module tree (only for visible children)
     *
     * @return  a DefaultMutableTreeNode
     */
    private DefaultMutableTreeNode createGroupNode(ModuleTree mod) {
        boolean active = Flags.active();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(mod);
        Iterator<NodeGroup> iter = mod.getChildren().iterator();

        while (iter.hasNext()) {
            NodeGroup candidate = iter.next();

            // A child missing from visible is dropped with its whole subtree, even if some
            // descendant of it is in visible.
            if (visible.contains(candidate)) {
                root.add(createItemNode(candidate));
            }

            if (!active) {
                break;
            }
        }

        return root;
    }

    /**
     * Create a node for a group and its visible children
     *
     * @return  a DefaultMutableTreeNode
     */
    private DefaultMutableTreeNode createItemNode(NodeGroup item) {
        boolean active = Flags.active();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(item);
        Iterator<NodeGroup> iter = item.getChildren().iterator();

        while (iter.hasNext()) {
            NodeGroup candidate = iter.next();

            if (visible.contains(candidate)) {
                root.add(createItemNode(candidate));
            }

            if (!active) {
                break;
            }
        }

        return root;
    }

    /**
     * @return  the set of matches
     */
    static Set matchesOf(FilteredNodeTree x) {
        return x.matches;
    }
}
