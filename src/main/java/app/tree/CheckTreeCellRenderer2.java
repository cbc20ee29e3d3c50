/*
 * Paints tree rows for the check tree. A node whose user object is a JCheckBox or JRadioButton is
 * painted with that very component, so the row shows the box's current selected state. Any other
 * value falls back to one shared label that shows the value's text.
 */
package app.tree;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class CheckTreeCellRenderer2 implements TreeCellRenderer {
    /**
     * One label serves every row that is not a box, and each call overwrites its text before
     * returning it.
     */
    private final JLabel label = new JLabel();

    CheckTreeCellRenderer2() {
        // A JLabel is not opaque by default, and without this the background colour set below
        // would not be painted.
        this.label.setOpaque(true);
        this.label.setBackground(Colors.background());
        this.label.setForeground(Colors.foreground());
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // A value that is not a DefaultMutableTreeNode makes the cast throw. The empty catch then
        // sends it on to the label path.
        try {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            Object nodeObject = node.getUserObject();
            if (nodeObject instanceof JCheckBox) {
                return (JCheckBox) nodeObject;
            }
            if (nodeObject instanceof JRadioButton) {
                return (JRadioButton) nodeObject;
            }
        } catch (Exception e) {
        }
        this.label.setText(value.toString());
        return this.label;
    }
}
