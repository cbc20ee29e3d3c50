/*
 * Renders every tree cell through one shared label: it sets a background by row parity, applies
 * selection colours, then picks icon and text by the node's user object, a group, folder or item.
 * Any other user object, or a failure while reading it, leaves the label showing the node's own
 * text.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

// Tree cell renderer for group, folder and item nodes.
class TreeNodeRenderer6 implements TreeCellRenderer {
    
    // Reused for every cell that is rendered.
    private final JLabel label = new JLabel();
    
    TreeNodeRenderer6() {
        // Opaque so that the background colours set for each cell are painted.
        this.label.setOpaque(true);
        this.label.setBackground(Metrics.getBackground());
        this.label.setForeground(Metrics.getForeground());
    }
    
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focused) {
        // The low bit of the row picks one of two stripe colours; for example, row 5 gives index
        // 1.
        this.label.setBackground(TextUtil.rowColors[row & 0x1]);
        this.styleSelection(this.label, selected);
        try {
            // A value that is not a DefaultMutableTreeNode throws here; the catch logs it and the
            // fallback text is used.
            Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
            if(userObject instanceof Context2) {
                return this.renderGroup((Context2) userObject);
            }
            if(userObject instanceof Bookmark) {
                return this.renderFolder((Bookmark) userObject);
            }
            if(userObject instanceof ModuleNode) {
                return this.renderItem((ModuleNode) userObject, expanded);
            }
        }
        catch(Exception ex) {
            DebugLog.unwrap(ex);
        }
        this.label.setText(value.toString());
        return this.label;
    }
    
    private void styleSelection(JComponent comp, boolean selected) {
        // When this is true, a selected cell falls through and ends with the unselected white and
        // dark grey colours.
        boolean flag = CatalogItemBase.isUnflagged();
        if(selected) {
            comp.setBackground(Color.blue);
            comp.setForeground(Color.white);
            if(! flag) {
                return;
            }
        } // selected
        comp.setBackground(Color.white);
        comp.setForeground(Color.darkGray);
    }
    
    private Component renderGroup(Context2 node) {
        this.label.setIcon(IconCatalog.getGroupIcon(null));
        this.label.setText(node.toString());
        return this.label;
    }
    
    private Component renderFolder(Bookmark node) {
        this.label.setIcon(IconCatalog.getFolderIcon());
        this.label.setText(node.toString());
        return this.label;
    }
    
    private Component renderItem(ModuleNode node, boolean expanded) {
        // The item supplies its own icon, which may differ between its expanded and collapsed
        // states.
        this.label.setIcon(node.getIcon(expanded));
        this.label.setText(node.toString());
        return this.label;
    }
} // end class TreeNodeRenderer6
