/*
 * Paints table cells centered, with a background taken from a shared list of color arrays, looked
 * up by row and by the column index fixed at construction. The list is held by reference, so
 * changes the caller makes to it show on the next repaint.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Centered renderer with per-row background colors. */
class ColoredCellRenderer extends DefaultTableCellRenderer {
	private final List<Color[]> rowColors;
	private final int columnIndex;
	final StatusTableBuilder owner;
	ColoredCellRenderer(StatusTableBuilder statusTableBuilder, List<Color[]> rowColors, int columnIndex) {
		this.owner = statusTableBuilder;
		this.rowColors = rowColors;
		this.columnIndex = columnIndex;
		setHorizontalAlignment(CENTER);
	}
	public Component getTableCellRendererComponent(JTable table, Object value,
              boolean isSelected, boolean hasFocus, int row, int column) {
		Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, columnIndex);
		// rowColors needs an entry for every row drawn, and each of its arrays needs a slot at
		// columnIndex.
		component.setBackground(rowColors.get(row)[columnIndex]);
		return component;
	}
}
