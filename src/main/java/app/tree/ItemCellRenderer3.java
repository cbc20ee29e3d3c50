package app.tree;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/** Draws a record of an ItemTreePanel4 as a check box, checked while the record is picked; the root as a label. */
class ItemCellRenderer3 implements TreeCellRenderer {
    private final JLabel label = new JLabel();
    private final JCheckBox checkBox = new JCheckBox();
    final ItemTreePanel4 owner;

    ItemCellRenderer3(ItemTreePanel4 owner) {
        this.owner = owner;
        checkBox.setBackground(Metrics.getBackground());
        checkBox.setForeground(Metrics.getForeground());
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        Object item = ((DefaultMutableTreeNode) value).getUserObject();
        if (item instanceof Record) {
            checkBox.setSelected(ItemTreePanel4.getSelectedSet(owner).contains(item));
            checkBox.setText(value.toString());
            return checkBox;
        }
        label.setText(value.toString());
        return label;
    }
}
