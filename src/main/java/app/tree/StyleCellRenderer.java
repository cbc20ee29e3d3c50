package app.tree;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a share (CashFlow) of a result table in its colour, framed in its border colour while the row is selected
 * in the table or in the tree that the table's rows follow; other values as plain text on the row's stripe.
 */
@SuppressWarnings("serial")
class StyleCellRenderer extends JLabel implements TableCellRenderer {
	private final RowSelectionRenderer tree;

	StyleCellRenderer(RowSelectionRenderer tree) {
		this.tree = tree;
		setOpaque(true);
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
			int row, int column) {
		setBorder(null);
		setText(value == null ? null : value.toString());
		if (value instanceof CashFlow) {
			CashFlow share = (CashFlow) value;
			setBackground(share.getColor());
			if (selected || tree.isRowSelected(row)) {
				setBorder(BorderFactory.createLineBorder(share.getBorderColor(), 2));
			}
			return this;
		}
		setBackground(selected ? table.getSelectionBackground() : TextUtil.stripeColors[row & 1]);
		return this;
	}
}
