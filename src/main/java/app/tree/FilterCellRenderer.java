package app.tree;

import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.tree.DefaultMutableTreeNode;

/** Draws a key of an ItemTreePanel3 as a check box, checked while the key is picked; the root as a label. */
class FilterCellRenderer extends PickRenderer {
    final ItemTreePanel3 owner;

    FilterCellRenderer(ItemTreePanel3 owner) {
        super(new JCheckBox());
        this.owner = owner;
    }

    @Override
    boolean canPick(DefaultMutableTreeNode node) {
        // Only nodes that hold a CatalogKey get a check box; any other node, the root included, is
        // drawn as a label.
        return node.getUserObject() instanceof CatalogKey;
    }

    @Override
    boolean isPicked(DefaultMutableTreeNode node) {
        // the panel draws its rows before it holds its picked set
        Set picked = ItemTreePanel3.selectionOf(owner);
        return picked != null && picked.contains(node.getUserObject());
    }
}
