package app.tree;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws each row of a SelectableTree as a check box: a leaf is checked while it is picked, a branch while all the
 * leaves below it are.
 */
class SelectableCellRenderer implements TreeCellRenderer {
    private final JCheckBox checkBox = new JCheckBox();
    final SelectableTree owner;

    SelectableCellRenderer(SelectableTree owner) {
        this.owner = owner;
        checkBox.setBackground(Metrics.getBackground());
        checkBox.setForeground(Metrics.getForeground());
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        checkBox.setSelected(SelectableTree.getNodesOf(owner).containsAll(SelectableTree.collectLeavesOf(owner, node)));
        checkBox.setText(value.toString());
        return checkBox;
    }
}
