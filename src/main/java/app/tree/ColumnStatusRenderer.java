/*
 * Renders a table cell as a centered, opaque label and picks its background from the column's
 * status. The background starts light gray. It turns red if the column's record is the alert item
 * and green if it is the warn item. It turns accent if the column's style is among the flag
 * model's flags, and each later check overrides the earlier ones. Layout and repaint calls are
 * no-ops, and property change events are let through only when their name equals acceptedProperty.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a table cell, coloring it by the status of the record and style
 * found at the cell's model column.
 *
 */
class ColumnStatusRenderer extends JLabel implements TableCellRenderer {

	/**
	 * Passed to the ColumnInfoSource static accessors on every render to reach the column info and
	 * flag model.
	 */
	final ColumnInfoSource model;

	private static final String acceptedProperty;

	// Decoded once when the class loads
	static {
		// Each character is XORed with 111 ^ mask, where mask cycles through seven values by index
		// modulo 7, and the result is interned.
		final char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0) do {
			final int mask;
			switch(index % 7){
				case 0: mask = 116; break;
				case 1: mask = 126; break;
				case 2: mask = 42; break;
				case 3: mask = 23; break;
				case 4: mask = 117; break;
				case 5: mask = 65; break;
				default: mask = 19; break;
			}
			chars[index] = (char)(chars[index] ^ (111 ^ mask));
			index++;
		} while(index < chars.length);
		acceptedProperty = new String(chars).intern();
	}

	/* Constructor */
	ColumnStatusRenderer(final ColumnInfoSource model){
		super();

		this.model = model;

		setOpaque(true);
		setHorizontalAlignment(JLabel.CENTER);

		final Border b = Metrics.getBorder();
		setBorder(b);
	}

	/** Override of {@code TableCellRenderer} method, {@code getTableCellRendererComponent} */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){

		final String path = Node.getCurrentPath();
		setBackground(Color.LIGHT_GRAY);

		// Converts the view column to a model index, because itemAt and styleAt are indexed by
		// model column and the user may reorder columns.
		final int modelIndex = table.convertColumnIndexToModel(column);

		final Record record = ColumnInfoSource.getInfo(model).itemAt(modelIndex);
		if(record != null) {
			if (record == ColumnInfoSource.getInfo(model).getAlertItem()) {
				setBackground(Color.RED);
			}

			// This runs after the alert check, so a record that is both the alert and the warn
			// item ends up green.
			if (record == ColumnInfoSource.getInfo(model).getWarnItem()) {
				setBackground(Color.GREEN);
			}
		}

		// The style check comes last, so the accent color replaces red or green.
		final Tab style = ColumnInfoSource.getInfo(model).styleAt(modelIndex);
		if(style != null) {
			if (ColumnInfoSource.getFlagModel(model).getFlags().contains(style)) {
				setBackground(Tab.accent);
			}
		}

		// A null value clears the text, and the method returns early only while the current path
		// is null.
		if(value == null){
			setText("");
			if(path == null){
				return this;
			}
		}
		setText(value.toString());
		return this;
	}

	/**
	 * The label only stamps cell images, so the invalidation, validation and repaint calls are
	 * dropped to save work on each render.
	 */
	@Override public void invalidate(){}
	@Override public void validate(){}
	@Override public void revalidate(){}
	@Override public void repaint(final long tm, final int x, final int y, final int width, final int height){}
	@Override public void repaint(final Rectangle r){}
	@Override public void repaint(){}
	/**
	 * Forwards only events whose name equals acceptedProperty and drops all others.
	 */
	@Override protected void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue){
		if(propertyName.equals(acceptedProperty)){
			super.firePropertyChange(propertyName, oldValue, newValue);
		}
		return;
	}
	/**
	 * Every boolean property change is dropped.
	 */
	@Override public void firePropertyChange(final String propertyName, final boolean oldValue, final boolean newValue){}

}
