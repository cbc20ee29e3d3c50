/*
 * A filterable tree whose tooltips come from the frame's history. Hovering over a row whose node
 * holds a ModuleNode shows the text the history gives for that item. Blank space and any other
 * kind of node object give null, which Swing treats as no tooltip.
 */
package app.tree;

import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TooltipTree extends FilterableTree {
    final TreeViewFrame frame;
    
    TooltipTree(TreeViewFrame frame, Workspace workspace, DefaultMutableTreeNode root) {
        super(workspace, root);
        this.frame = frame;
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        int x = event.getX();
        int y = event.getY();
        // getRowForLocation returns -1 for a point that is not on any row, such as the empty area
        // below the last row, so that case ends here.
        if(this.getRowForLocation(x, y) == -1) {
            return null;
        } else {
            TreePath path = this.getPathForLocation(x, y);
            if(path == null) {
                return null;
            } else {
                // The cast means every node in this tree's model must be a DefaultMutableTreeNode.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
                Object userObject = node.getUserObject();
                if(userObject instanceof ModuleNode) {
                    ModuleNode item = (ModuleNode)userObject;
                    return TreeViewFrame.getHistory(this.frame).describe(item);
                } else {
                    return null;
                }
            }
        }
    }
}
