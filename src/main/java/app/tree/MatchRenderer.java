package app.tree;

import javax.swing.JCheckBox;
import javax.swing.tree.DefaultMutableTreeNode;

/** Draws a group of a FilteredNodeTree as a check box, checked while the group is a match; the root as a label. */
class MatchRenderer extends PickRenderer {
    final FilteredNodeTree owner;

    MatchRenderer(FilteredNodeTree owner) {
        super(new JCheckBox());
        this.owner = owner;
    }

    @Override
    boolean canPick(DefaultMutableTreeNode node) {
        // Only groups get a box; the root and any other node are drawn as a label.
        return node.getUserObject() instanceof NodeGroup;
    }

    @Override
    boolean isPicked(DefaultMutableTreeNode node) {
        // The checked state is read from the owner's match set on each paint, so none is kept
        // here.
        return FilteredNodeTree.matchesOf(owner).contains(node.getUserObject());
    }
}
