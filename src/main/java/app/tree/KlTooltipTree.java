/*
 * Gives tooltips per row: when the pointer is over a row whose node holds a ModuleNode, the text
 * comes from the owning TreeBrowser's history; every other case returns null, which shows no
 * tooltip.
 */
package app.tree;

import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree that shows a tooltip for module nodes of its browser.
 */
class KlTooltipTree extends FilterableTree {
    final TreeBrowser owner;
    KlTooltipTree(TreeBrowser win, Workspace x, DefaultMutableTreeNode root) {
        super(x, root);
        this.owner = win;
    }

    @Override
    public String getToolTipText(MouseEvent evt) {
        int x = evt.getX();
        int y = evt.getY();
        int row = getRowForLocation(x, y);

        // -1 means no row lies under the pointer.
        if (row == -1) {
            return null;
        } else {
            TreePath path = getPathForLocation(x, y);

            if (path == null) {
                return null;
            }

            Object[] nodes = path.getPath();
            // The last path element is the node under the pointer.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[nodes.length - 1];
            Object val = node.getUserObject();

            if (val instanceof ModuleNode) {
                return TreeBrowser.getHistory(owner).describe((ModuleNode)val);
            } else {
                return null;
            }
        }
    }
}
