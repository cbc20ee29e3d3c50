package app.tree;

import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

/** Draws a tab of a ParseTreePanel as a radio button, on for the tab chosen; the root as a label. */
class TabCellRenderer extends PickRenderer {
    final ParseTreePanel owner;

    TabCellRenderer(ParseTreePanel owner) {
        super(new JRadioButton());
        this.owner = owner;
    }

    @Override
    boolean canPick(DefaultMutableTreeNode node) {
        return node.getUserObject() instanceof Tab;
    }

    @Override
    boolean isPicked(DefaultMutableTreeNode node) {
        // Compared by identity, so only the very tab object chosen in the panel is drawn as on.
        return node.getUserObject() == ParseTreePanel.selectedOf(owner);
    }
}
