package app.tree;

import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.tree.DefaultMutableTreeNode;

/** Draws a record of an ItemTreePanel4 as a check box, checked while the record is picked; the root as a label. */
class ItemCellRenderer3 extends PickRenderer {
    final ItemTreePanel4 owner;

    ItemCellRenderer3(ItemTreePanel4 owner) {
        super(new JCheckBox());
        this.owner = owner;
    }

    @Override
    boolean canPick(DefaultMutableTreeNode node) {
        // Only Record nodes get a check box; the root and any other node draw as labels.
        return node.getUserObject() instanceof Record;
    }

    @Override
    boolean isPicked(DefaultMutableTreeNode node) {
        // the panel draws its rows before it holds its picked set
        Set<Record> picked = ItemTreePanel4.getSelectedSet(owner);
        // Membership goes by the set's equals, so any equal record shows as checked.
        return picked != null && picked.contains(node.getUserObject());
    }
}
