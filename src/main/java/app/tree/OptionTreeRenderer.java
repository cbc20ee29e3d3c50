/*
 * Renders OptionsPanel's tree rows: a node holding a button is drawn as that very button, so its
 * tick or choice shows; other nodes get the default label.
 */
package app.tree;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/** Draws OptionsPanel's tree: an option's node shows its button, a group's node its name. */
class OptionTreeRenderer extends DefaultTreeCellRenderer {
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        // Values that are not DefaultMutableTreeNode give null and fall through to the default
        // label.
        Object option = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
        if (option instanceof AbstractButton) {
            return (AbstractButton) option;
        }
        return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    }
}
