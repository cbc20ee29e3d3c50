/*
 * Lets DefaultTreeCellRenderer lay out each row first, then swaps the icon by the node's user
 * object: a NodeGroup gets the catalog's item icon, a ModuleTree gets none, and anything else
 * keeps the default icon.
 */
package app.tree;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows the group icon on group nodes and no icon on module tree nodes.
 */
class IconTreeCellRenderer extends DefaultTreeCellRenderer {
    final MainWindow4 owner;
    IconTreeCellRenderer(MainWindow4 win) {
        super();
        this.owner = win;
    }

    @Override
    public Component getTreeCellRendererComponent(
        JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        boolean redux = CatalogItemBase.getFlag();
        // Called first so the default text, colors and icon are set before the override below
        // replaces the icon.
        Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // Values that are not DefaultMutableTreeNode keep the default icon.
        if (value instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode itemNode = (DefaultMutableTreeNode)value;
            Object obj = itemNode.getUserObject();
            boolean simple = obj instanceof NodeGroup;

            if (simple) {
                Icon ammol = IconCatalog.getItemIcon(null);
                setIcon(ammol);

                if (redux) {
                    return this;
                }
            }

            if (obj instanceof ModuleTree) {
                setIcon(null);
            }
        }

        return this;
    }
}
