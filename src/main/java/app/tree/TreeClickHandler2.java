/*
 * Runs the action of the tree row under a mouse press. It selects that row and fires the row's
 * TooltipItem action with event id 1 and the item's text as command.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeClickHandler2 extends MouseAdapter {
    final ActionTree tree;

    private TreeClickHandler2(ActionTree tree) {
        this.tree = tree;
    }

    @Override // java.awt.event.MouseAdapter, java.awt.event.MouseListener
    public void mousePressed(MouseEvent e) {
        // A press below the last row gives row -1, for which getPathForRow returns null and the
        // method returns.
        int selRow = ActionTree.getTreeOf(this.tree).getRowForLocation(e.getX(), e.getY());
        TreePath selPath = ActionTree.getTreeOf(this.tree).getPathForRow(selRow);
        if (selPath == null) {
            return;
        }
        try {
            // Selection happens before the cast, so a row whose user object is not a TooltipItem
            // still gets selected; that cast failure and any failure in the action are swallowed.
            Object userObject = ((DefaultMutableTreeNode) selPath.getLastPathComponent()).getUserObject();
            ActionTree.getTreeOf(this.tree).setSelectionPath(selPath);
            TooltipItem action = (TooltipItem) userObject;
            TooltipItem.getAction(action).actionPerformed(new ActionEvent(action, 1, action.toString()));
        } catch (Exception ex) {
        }
    }

    TreeClickHandler2(ActionTree tree, TooltipTree2 marker) {
        this(tree);
    }
}
