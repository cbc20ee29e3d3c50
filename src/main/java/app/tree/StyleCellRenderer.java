package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a share (CashFlow) in its own colours, as the HTML tables do (ValueRenderer), in the font of the tree that
 * the table's rows follow; other values as text on the row's stripe.
 */
@SuppressWarnings("serial")
class StyleCellRenderer extends JLabel implements TableCellRenderer {
    private final JTree tree;

    StyleCellRenderer(JTree tree) {
        this.tree = tree;
        // The label is opaque so that the background colours set below are painted.
        setOpaque(true);
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
            int row, int column) {
        // The font and border are reset on each call because one label draws every cell.
        setFont(tree.getFont());
        setBorder(null);
        if (value instanceof CashFlow) {
            CashFlow share = (CashFlow) value;
            setText(share.toString());
            setBackground(share.getColor());
            setBorder(BorderFactory.createLineBorder(share.getBorderColor()));
        } else {
            setText(value == null ? null : value.toString());
            // Stripes go by row parity: even rows take stripeColors[0] and odd rows
            // stripeColors[1]; a null cell is light grey.
            setBackground(value == null ? Color.LIGHT_GRAY : TextUtil.stripeColors[row & 1]);
        }
        // Selection overrides the share's or stripe's colour, but a share keeps its border.
        if (selected) {
            setBackground(table.getSelectionBackground());
        }
        return this;
    }
}
