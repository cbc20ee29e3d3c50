package app.tree;

import javax.swing.JCheckBox;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Draws each row of a SelectableTree as a check box: a leaf is checked while it is picked, a branch while all the
 * leaves below it are.
 */
class SelectableCellRenderer extends PickRenderer {
    final SelectableTree owner;

    SelectableCellRenderer(SelectableTree owner) {
        super(new JCheckBox());
        this.owner = owner;
    }

    @Override
    boolean canPick(DefaultMutableTreeNode node) {
        // Every row gets a check box that can be picked, branches included.
        return true;
    }

    @Override
    boolean isPicked(DefaultMutableTreeNode node) {
        // containsAll of an empty collection is true, so a node with no leaves collected shows as
        // checked.
        return SelectableTree.getNodesOf(owner).containsAll(SelectableTree.collectLeavesOf(owner, node));
    }
}
