package app.tree;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/** Draws the rows of the option tree: an option as its check box or radio button, a header as text. */
class OptionRenderer extends DefaultTreeCellRenderer {
    final OptionTree owner;

    OptionRenderer(OptionTree owner, Object unused) {
        this.owner = owner;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean focused) {
        // Tree nodes carry their option in the user object. Any other value is looked at directly.
        Object item = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : value;
        if (item instanceof OptionNode) {
            // The option's own button is the cell, so it shows its live state. The selected and
            // focus flags are ignored for it.
            return ((OptionNode) item).button;
        }
        return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);
    }
}
