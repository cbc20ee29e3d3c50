/*
 * Renders each tree row either as a check box, when the node's user object is a Record, or as a
 * plain label otherwise, with both coloured from Metrics. Check state is read from the owning
 * SelectionDialog's selected set on every paint, so the renderer keeps no selection state of its
 * own.
 */
package app.tree;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class CheckTreeCellRenderer implements TreeCellRenderer {
    private final JLabel label;
    private final JCheckBox checkBox;
    final SelectionDialog owner;

    CheckTreeCellRenderer(SelectionDialog parent) {
        this.owner = parent;
        this.label = new JLabel();
        label.setOpaque(true);
        label.setBackground(Metrics.getBackground());
        label.setForeground(Metrics.getForeground());

        this.checkBox = new JCheckBox();
        checkBox.setOpaque(true);
        checkBox.setBackground(Metrics.getBackground());
        checkBox.setForeground(Metrics.getForeground());
        if (TextUtil.getInstance() != null) {
            StateFlags.set(new String[2]);
        }
    }

    /**
     * The same two component instances are reused for every row, so each call resets text and
     * check state. A value that is not a DefaultMutableTreeNode throws ClassCastException, which
     * is logged, and the row is drawn as a label.
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        Object users_item;
        DefaultMutableTreeNode node;

        try {
            node = (DefaultMutableTreeNode) value;
            users_item = node.getUserObject();
            if (users_item instanceof Record) {
                Record item = (Record) users_item;
                checkBox.setSelected(SelectionDialog.getSelected(owner).contains(item));
                checkBox.setText(value.toString());
                return checkBox;
            }
        } catch (Exception e) {
            DebugLog.debug(e);
        }

        label.setText(value.toString());
        return label;
    }
}
