package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders the nodes of a {@link CheckableItemTree} as check boxes: an entry ticked when it is chosen, a branch ticked
 * when all its entries are, greyed when some are.
 */
class CheckableItemRenderer implements TreeCellRenderer {
    /**
     * One panel serves every cell, so each call must set all of its colours, mode and text.
     * Otherwise the last cell's values would carry over.
     */
    private final NodeRenderPanel panel = new NodeRenderPanel();

    private final CheckableItemTree owner;

    CheckableItemRenderer(CheckableItemTree owner) {
        this.owner = owner;
        // Opaque so that the per-cell background is actually painted.
        panel.setOpaque(true);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        panel.setBackground(selected ? Color.blue : Color.white);
        panel.setForeground(selected ? Color.white : Color.darkGray);
        // the tree sizes its rows before it takes its choice
        panel.setMode(owner.getSelected() == null ? Mode.N
                : CheckableItemTree.stateOf(owner, (DefaultMutableTreeNode) value));
        // The node's own toString gives the text, and the mode alone shows the tick.
        panel.setText(value.toString());
        return panel;
    }
}
