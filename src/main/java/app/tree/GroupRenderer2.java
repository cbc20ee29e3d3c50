package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders the nodes of a {@link GroupTree2} as check boxes: an element ticked when it is chosen, a group or the root
 * ticked when all its elements are, greyed when some are.
 */
class GroupRenderer2 implements TreeCellRenderer {
    /**
     * One panel serves every node; each call sets its style, mode and text, so nothing of the
     * previous node remains.
     */
    private final NodeRenderPanel panel = new NodeRenderPanel();

    private final GroupTree2 owner;

    GroupRenderer2(GroupTree2 owner) {
        this.owner = owner;
        panel.setOpaque(true);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        style(panel, selected);
        Object obj = ((DefaultMutableTreeNode) value).getUserObject();
        Collection chosen = GroupTree2.selectionOf(owner);
        if (chosen == null) {
            // the tree sizes its rows before it takes its choice
            chosen = Collections.emptySet();
        }
        if (obj instanceof Element) {
            panel.setMode(chosen.contains(obj) ? Mode.Y : Mode.N);
        } else if (obj instanceof Bundle) {
            // A bundle missing from the map gives null items, which show as unticked.
            panel.setMode(stateOf(chosen, (Collection) GroupTree2.groupItemsOf(owner).get(obj)));
        } else {
            // The root, and any node that is neither element nor bundle, stands for all items.
            panel.setMode(stateOf(chosen, GroupTree2.allItemsOf(owner)));
        }
        panel.setText(value.toString());
        return panel;
    }

    private static Mode stateOf(Collection chosen, Collection items) {
        // An empty or missing group is never ticked.
        if (items == null || items.isEmpty() || Collections.disjoint(chosen, items)) {
            return Mode.N;
        }
        // H marks a group whose elements are only partly chosen.
        return chosen.containsAll(items) ? Mode.Y : Mode.H;
    }

    private static void style(JComponent component, boolean selected) {
        component.setBackground(selected ? Color.blue : Color.white);
        component.setForeground(selected ? Color.white : Color.darkGray);
    }
}
