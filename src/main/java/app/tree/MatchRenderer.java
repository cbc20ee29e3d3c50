package app.tree;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/** Draws a group of a FilteredNodeTree as a check box, checked while the group is a match; the root as a label. */
class MatchRenderer implements TreeCellRenderer {
    private final JLabel label = new JLabel();
    private final JCheckBox checkBox = new JCheckBox();
    final FilteredNodeTree owner;

    MatchRenderer(FilteredNodeTree owner) {
        this.owner = owner;
        checkBox.setBackground(Metrics.getBackground());
        checkBox.setForeground(Metrics.getForeground());
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        Object item = ((DefaultMutableTreeNode) value).getUserObject();
        if (item instanceof NodeGroup) {
            checkBox.setSelected(FilteredNodeTree.matchesOf(owner).contains(item));
            checkBox.setText(value.toString());
            return checkBox;
        }
        label.setText(value.toString());
        return label;
    }
}
