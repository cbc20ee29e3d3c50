/*
 * Renders a table cell as a label with a caller-chosen horizontal alignment. The text comes from
 * the value's toString, the background is striped by row parity, null cells are light gray and
 * selected cells use the table's selection colour. One instance is returned for every cell, so
 * each call sets background and text afresh. The no-op validation and repaint overrides and the
 * property-change filter limit the notifications the reused label sends.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class AlignedCellRenderer extends JLabel implements TableCellRenderer {
	private final boolean paintBackground;
	/**
	 * Computed once in the static block below; it is the only name that firePropertyChange(String,
	 * Object, Object) passes on.
	 */
	private static final String firedProperty;

	static {
		/* Decodes the name of the only property whose changes are still fired. */
		char[] chars = "".toCharArray();
		int index = 0;
		// Each char is XORed with 34 ^ mask, and the mask cycles through seven values by index %
		// 7; the length check keeps the do-while from reading index 0 of an empty array.
		if (chars.length > 0) do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 69;
				break;
			case 1:
				mask = 42;
				break;
			case 2:
				mask = 11;
				break;
			case 3:
				mask = 116;
				break;
			case 4:
				mask = 31;
				break;
			case 5:
				mask = 98;
				break;
			default:
				mask = 35;
				break;
			}
			chars[index] = (char) (chars[index] ^ (34 ^ mask));
			index++;
		} while (index < chars.length);
		firedProperty = new String(chars).intern();
	}

	/**
	 * Opacity is needed for the label to paint the background set in each render call; alignment
	 * is a SwingConstants horizontal value.
	 */
	public AlignedCellRenderer(int alignment) {
		paintBackground = true;
		setOpaque(true);
		setHorizontalAlignment(alignment);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
			int row, int col) {
		boolean enabled = Flags.isEnabled();
		if (paintBackground) {
			// row & 1 picks the stripe: row 6 gives stripeColors[0] and row 7 gives
			// stripeColors[1], so the array needs at least two entries.
			setBackground(TextUtil.stripeColors[row & 1]);
		}
		if (value == null) {
			setBackground(Color.LIGHT_GRAY);
			setText(null);
			if (!enabled)
				        setText(value.toString());
		} else {
			setText(value.toString());
		}

		// Checked last so the selection colour overrides both the stripe and the null gray.
		if (selected) {			
			setBackground(table.getSelectionBackground());
		}
		return this;
	}

	/* Does nothing. */
	public void invalidate() {
	}

	/* Does nothing. */
	public void validate() {
	}

	/* Does nothing. */
	public void revalidate() {
	}

	/* Does nothing. */
	public void repaint(long tm, int x, int y, int width, int height) {
	}

	/* Does nothing. */
	public void repaint(Rectangle r) {
	}

	/* Does nothing. */
	public void repaint() {
	}

	/*
	 * Only forwards changes of the property named by firedProperty.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (propertyName.equals(firedProperty)) {
			super.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	/* Does nothing. */
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
	}

}
