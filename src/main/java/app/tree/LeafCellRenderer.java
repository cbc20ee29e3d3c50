package app.tree;

import java.awt.Component;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/** Draws the tags of a LeafTreePanel as check boxes, ticked for the tags selected; the root as a label. */
class LeafCellRenderer implements TreeCellRenderer {
    private final LeafTreePanel owner;
    private final JLabel label = new JLabel();
    /**
     * One label and one check box are reused for every cell, so each call must set their state
     * again.
     */
    private final JCheckBox checkBox = new JCheckBox();

    LeafCellRenderer(LeafTreePanel owner) {
        this.owner = owner;
        // Not opaque, so the tree's background shows through the check box.
        checkBox.setOpaque(false);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        Object item = ((DefaultMutableTreeNode) value).getUserObject();
        if (item instanceof Tag) {
            Set<Tag> selected = LeafTreePanel.getSelectedSet(owner); // null while the panel is being built
            // While the panel is being built every tag is drawn unticked.
            checkBox.setSelected(selected != null && selected.contains(item));
            checkBox.setText(item.toString());
            return checkBox;
        }
        // Any other node, the root included, is drawn as a label; a null user object shows as
        // "null".
        label.setText(String.valueOf(item));
        return label;
    }
}
