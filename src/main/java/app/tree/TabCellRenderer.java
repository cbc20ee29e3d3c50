package app.tree;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/** Draws a tab of a ParseTreePanel as a radio button, on for the tab chosen; the root as a label. */
class TabCellRenderer implements TreeCellRenderer {
    private final JLabel label = new JLabel();
    private final JRadioButton radio = new JRadioButton();
    final ParseTreePanel owner;

    TabCellRenderer(ParseTreePanel owner) {
        this.owner = owner;
        radio.setBackground(Metrics.getBackground());
        radio.setForeground(Metrics.getForeground());
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        Object item = ((DefaultMutableTreeNode) value).getUserObject();
        if (item instanceof Tab) {
            radio.setSelected(item == ParseTreePanel.selectedOf(owner));
            radio.setText(value.toString());
            return radio;
        }
        label.setText(value.toString());
        return label;
    }
}
