/*
 * Lets check box and radio button nodes paint as the very component stored in the node, so the
 * box's own selected state is what appears in the tree. Any other node falls back to one shared
 * label, built once with the colours from Metrics, whose text is reset every time it is returned.
 */
package app.tree;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

//renders check box and radio button nodes as themselves, other nodes as a plain label
class CheckBoxTreeRenderer implements TreeCellRenderer {
    private final JLabel label;

    CheckBoxTreeRenderer() {
        label=new JLabel();
        label.setOpaque(true);
        label.setBackground(Metrics.getBackground());
        label.setForeground(Metrics.getForeground());
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree,Object o,boolean selected,boolean expanded,boolean leaf,int row,boolean focus) {
        try {
            // A value that is not a DefaultMutableTreeNode fails this cast, the exception is
            // caught, and the value still gets the label showing its toString text.
            DefaultMutableTreeNode receiver=(DefaultMutableTreeNode)o;
            Object user=receiver.getUserObject();

            if(user instanceof JCheckBox cb) {
                return cb;
            }

            if(user instanceof JRadioButton cb) {
                return cb;
            }
        } catch(Exception fallback) {
        }

        label.setText(o.toString());
        return label;
    }
}
