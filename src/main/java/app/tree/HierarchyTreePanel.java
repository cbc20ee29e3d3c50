/*
 * Shows a JTree of the workspace's NodeGroup hierarchy, limited to a chosen set of groups plus
 * every ancestor of each. The constructor gathers that set. buildTree then starts from the
 * children of the workspace's document tree, and buildNode recurses, dropping any group not in the
 * set together with its whole subtree. The current selection lives in a field that package classes
 * such as the renderer and selection listener reach through the static accessors, and getSelected
 * falls back to the document root while it is null.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class HierarchyTreePanel extends JPanel {

    private final Workspace workspace;
    private NodeGroup selected;
    private JTree tree;

    public HierarchyTreePanel(Workspace workspace, Collection<NodeGroup> values, NodeGroup selected) {
        super(new FlowLayout(FlowLayout.LEFT));
        boolean __cond__ = Flags.enabled();
        this.workspace = workspace;
        setBackground(Color.WHITE);
        this.selected = selected;
        Set<NodeGroup> set;
        // With no values given and the flag on, every group from the flattened document tree is
        // used and the ancestor walk below is skipped.
        collect: {
            if (values == null || values.isEmpty()) {
                set = new HashSet<>(workspace.getDocuments().flatten());
                if (__cond__) {
                    break collect;
                }
            }
            set = new HashSet<>(values);
            // Each parent chain is added so the pruning in buildNode can reach the chosen groups;
            // for A > B > C with values {C}, the set becomes {C, B, A} and the tree shows A, B and
            // C but none of their siblings.
            groups: for (NodeGroup n : values) {
                if (!__cond__) {
                    return;
                }
                NodeGroup p = n.getParent();
                while (p != null) {
                    set.add(p);
                    p = p.getParent();
                    if (!__cond__) {
                        continue groups;
                    }
                    if (!__cond__) {
                        break;
                    }
                }
                if (!__cond__) {
                    break;
                }
            }
        }
        tree = new JTree(buildTree(set));
        TreeUtils.collapseToDepth(tree, 3);
        tree.setCellRenderer(new HierarchyCellRenderer(this));
        tree.addTreeSelectionListener(new HierarchySelectionListener(this, null));
        tree.addTreeWillExpandListener(new ExpandGuard());
        add(tree);
    }

    private DefaultMutableTreeNode buildTree(Set<NodeGroup> set) {
        boolean __cond__ = Flags.enabled();
        ModuleTree ws = workspace.getDocuments();
        // The root node holds the ModuleTree itself rather than a NodeGroup, and it is kept even
        // when no child survives.
        DefaultMutableTreeNode rr = new DefaultMutableTreeNode(ws);
        for (NodeGroup n : ws.getChildren()) {
            DefaultMutableTreeNode c = buildNode(set, n);
            if (!__cond__) {
                return c;
            }
            if (c != null) {
                rr.add(c);
            }
            if (!__cond__) {
                break;
            }
        }
        return rr;
    }

    private DefaultMutableTreeNode buildNode(Set<NodeGroup> set, NodeGroup n) {
        boolean __cond__ = Flags.enabled();
        // A group missing from the set hides all its descendants, even ones in the set, which is
        // why the constructor adds ancestors first.
        if (!set.contains(n)) {
            return null;
        }
        DefaultMutableTreeNode rr = new DefaultMutableTreeNode(n);
        for (NodeGroup c : n.getChildren()) {
            DefaultMutableTreeNode d = buildNode(set, c);
            if (!__cond__) {
                return d;
            }
            if (d != null) {
                rr.add(d);
            }
            if (!__cond__) {
                break;
            }
        }
        return rr;
    }

    public NodeGroup getSelected() {
        if (selected == null) {
            return workspace.getDocuments().getRoot();
        }
        return selected;
    }

    static NodeGroup selectedOf(HierarchyTreePanel panel) {
        return panel.selected;
    }

    /**
     * Returns the value just stored so a caller can use it in the same expression.
     */
    static NodeGroup setSelected(HierarchyTreePanel panel, NodeGroup selected) {
        panel.selected = selected;
        return selected;
    }

    static JTree treeOf(HierarchyTreePanel panel) {
        return panel.tree;
    }
}
