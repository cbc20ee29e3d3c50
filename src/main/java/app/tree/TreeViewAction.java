package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Switches the picked node of a {@link ToggleTree} between showing all its children and only the chosen ones. */
class TreeViewAction extends AbstractAction {
    private final TreeMouseHandler owner;

    TreeViewAction(TreeMouseHandler owner) {
        this.owner = owner;
        TextUtil.setActionName(this, "Show all");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ToggleTree tree = TreeMouseHandler.treeOf(owner);
        // It acts on the selected row, not on where the menu opened. With no selection it does
        // nothing.
        TreePath path = tree.getSelectionPath();
        if (path != null) {
            // The tree's nodes must be DefaultMutableTreeNode for this cast.
            tree.toggleExpansion((DefaultMutableTreeNode) path.getLastPathComponent());
        }
    }
}
