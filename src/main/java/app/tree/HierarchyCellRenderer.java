package app.tree;

import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

/** Draws a group of a HierarchyTreePanel as a radio button, on for the group chosen; the root as a label. */
class HierarchyCellRenderer extends PickRenderer {
    final HierarchyTreePanel owner;

    HierarchyCellRenderer(HierarchyTreePanel owner) {
        super(new JRadioButton());
        this.owner = owner;
    }

    @Override
    boolean canPick(DefaultMutableTreeNode node) {
        // Only NodeGroup nodes get a radio button; the root and any other node draw as labels.
        return node.getUserObject() instanceof NodeGroup;
    }

    @Override
    boolean isPicked(DefaultMutableTreeNode node) {
        // Compared by identity with the chosen group; no button is on while no group is chosen.
        return node.getUserObject() == HierarchyTreePanel.selectedOf(owner);
    }
}
