/*
 * Renders a table cell as centred text from the value's toString on a row-striped background. Null
 * cells are light gray and selected rows use the table's selection colour. The single label is
 * reused for every cell, so each call resets background and text. The no-op validation and repaint
 * overrides plus the property-change filter limit its notifications.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class TextCellRenderer extends JLabel implements TableCellRenderer {
	/**
	 * Set once by the static block; the only name that firePropertyChange(String, Object, Object)
	 * forwards.
	 */
	private static final String firedProperty;

	static {
		/* Decodes the name of the only property whose changes are still fired. */
		char[] chars = "".toCharArray();
		int index = 0;
		// Each char is XORed with 67 ^ mask, the mask cycling by index % 7; the guard skips the
		// do-while for an empty array.
		if (chars.length > 0) do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 40;
				break;
			case 1:
				mask = 109;
				break;
			case 2:
				mask = 22;
				break;
			case 3:
				mask = 113;
				break;
			case 4:
				mask = 71;
				break;
			case 5:
				mask = 38;
				break;
			default:
				mask = 111;
				break;
			}
			chars[index] = (char) (chars[index] ^ (67 ^ mask));
			index++;
		} while (index < chars.length);
		firedProperty = new String(chars).intern();
	}

	public TextCellRenderer() {
		setOpaque(true);
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
			int row, int column) {
		boolean enabled = Flags.isEnabled();
		// The stripe is set first so the null gray and the selection colour below can replace it;
		// row & 1 maps even rows to stripeColors[0] and odd rows to stripeColors[1].
		setBackground(TextUtil.stripeColors[row & 1]);
		if (value == null) {
			setBackground(Color.LIGHT_GRAY);
			setText(null);
			if (!enabled)
				        setText(value.toString());
		} else {
			setText(value.toString());
		}

		// Last colour step, so selection wins over stripe and gray.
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
