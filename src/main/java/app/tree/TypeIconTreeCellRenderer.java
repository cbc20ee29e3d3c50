/*
 * Replaces the icon chosen by DefaultTreeCellRenderer: NodeGroup and SpecialItem user objects both
 * get the catalog's item icon, and every other row shows none.
 */
package app.tree;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows the group icon on group and special item nodes, no icon elsewhere.
 */
class TypeIconTreeCellRenderer extends DefaultTreeCellRenderer {
    final TypeRendererOwner owner;
    TypeIconTreeCellRenderer(TypeRendererOwner win) {
        super();
        this.owner = win;
    }

    @Override
    public Component getTreeCellRendererComponent(
        JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // Cleared first so any value that is not a DefaultMutableTreeNode holding one of the two
        // types ends with no icon.
        setIcon(null);

        if (value instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode itemNode = (DefaultMutableTreeNode)value;
            Object obj = itemNode.getUserObject();
            boolean simple = obj instanceof NodeGroup;

            if (simple) {
                Icon ammol = IconCatalog.getItemIcon(null);

                setIcon(ammol);
            }

            if (obj instanceof SpecialItem) {
                Icon ammol = IconCatalog.getItemIcon(null);

                setIcon(ammol);
            }
        }

        return this;
    }
}
