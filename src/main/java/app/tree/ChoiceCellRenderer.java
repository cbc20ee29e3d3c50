package app.tree;

import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.tree.DefaultMutableTreeNode;

/** Draws a tab of a ChoiceTreePanel as a check box, checked while the tab is picked; the root as a label. */
class ChoiceCellRenderer extends PickRenderer {
    final ChoiceTreePanel owner;

    ChoiceCellRenderer(ChoiceTreePanel owner) {
        // One check box draws every row.
        super(new JCheckBox());
        this.owner = owner;
    }

    @Override
    boolean canPick(DefaultMutableTreeNode node) {
        // Only tabs can be picked; the root and any other node are drawn as labels.
        return node.getUserObject() instanceof Tab;
    }

    @Override
    boolean isPicked(DefaultMutableTreeNode node) {
        // the panel draws its rows before it holds its picked set
        Set<Tab> picked = ChoiceTreePanel.getSelectedSet(owner);
        return picked != null && picked.contains(node.getUserObject());
    }
}
