package app.tree;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws the rows of a tree to pick from: a row that can be picked as a check box or radio button, on while its
 * object is picked; any other row as a label.
 */
abstract class PickRenderer implements TreeCellRenderer {
    /**
     * One label and one button serve every row, so each call must set all the state it shows.
     */
    private final JLabel label = new JLabel();
    private final AbstractButton button;

    PickRenderer(AbstractButton button) {
        this.button = button;
        button.setBackground(Metrics.getBackground());
        button.setForeground(Metrics.getForeground());
    }

    abstract boolean canPick(DefaultMutableTreeNode node);

    abstract boolean isPicked(DefaultMutableTreeNode node);

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        // canPick alone picks the component. The tree's own selection and focus are not drawn.
        if (!canPick(node)) {
            label.setText(value.toString());
            return label;
        }
        // This is set on every call because the button is shared by all rows.
        button.setSelected(isPicked(node));
        button.setText(value.toString());
        return button;
    }
}
