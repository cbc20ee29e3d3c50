/*
 * Paints each row with its own background: selected rows are blue with white text and unselected
 * rows white with dark gray text, except that when AnalysisMode.getLabel() is non-null, selected
 * rows also get the unselected colors. Both icon fields are null, so every branch of the icon
 * choice leaves the row without an icon.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Opaque cell renderer that paints selected rows blue with white text.
 */
class SelectionColorRenderer extends DefaultTreeCellRenderer {
    private final Icon primaryIcon = null;
    private final Icon secondaryIcon = null;

    SelectionColorRenderer() {
        // Without this the label would not paint the background colors set in applyColors.
        this.setOpaque(true);
    }

    @Override
    public Component getTreeCellRendererComponent(
        JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        final String luhnCheck = AnalysisMode.getLabel();

        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        if (leaf) {
            setIcon(secondaryIcon);

            if (luhnCheck != null) {
                setIcon(primaryIcon);
            }
        } else {
            setIcon(primaryIcon);
        }

        // Colors are applied after the superclass call so they override the ones it sets.
        applyColors(this, sel);

        return this;
    }

    private void applyColors(JComponent c, boolean sel) {
        String luhnCheck = AnalysisMode.getLabel();

        if (sel) {
            c.setBackground(Color.blue);
            c.setForeground(Color.white);

            if (luhnCheck == null) {
                return;
            }
        }

        c.setBackground(Color.white);
        c.setForeground(Color.darkGray);
    }
}
