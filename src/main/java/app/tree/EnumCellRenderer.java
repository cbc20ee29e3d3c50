/*
 * Renders Comment values centred in a table cell, taking the text from the value. With
 * Flags.isEnabled() true, the background is the row stripe for NONE, errorColor for ERROR and
 * warningColor for WARNING, and null cells get the stripe and no text. A selected row then takes
 * the table's selection colour. The same label is reused for every cell, and the no-op validation
 * and repaint overrides and the property-change filter limit its notifications.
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
public class EnumCellRenderer extends JLabel implements TableCellRenderer {
	/**
	 * Pure red, RGB 255,0,0.
	 */
	private static final Color errorColor = new Color(0xFF, 00, 00);
	/**
	 * Light red, RGB 255,200,200, a softer tint than errorColor.
	 */
	private static final Color warningColor = new Color(0xFF, 0xC8, 0xC8);
	private static final String firedProperty;

	static {
		/* Decodes the name of the only property whose changes are still fired. */
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0) do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 5;
				break;
			case 1:
				mask = 57;
				break;
			case 2:
				mask = 10;
				break;
			case 3:
				mask = 87;
				break;
			case 4:
				mask = 113;
				break;
			case 5:
				mask = 35;
				break;
			default:
				mask = 95;
				break;
			}
			chars[index] = (char) (chars[index] ^ (18 ^ mask));
			index++;
		} while (index < chars.length);
		firedProperty = new String(chars).intern();
	}

	public EnumCellRenderer() {
		setOpaque(true);
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
			int row, int column) {
		boolean flag = Flags.isEnabled();

		// The labelled block lets a null cell leave with break render and still reach the
		// selection check below.
		render: {
			if (value == null) {
				setBackground(TextUtil.stripeColors[row & 1]);
				setText(null);
				if (flag)
					break render;
			}

			Comment comment = null;

			// A value that is not a Comment throws ClassCastException, which is logged through
			// DebugLog instead of propagating.
			try {
				comment = (Comment) value;
			} catch (Exception ex) {
				DebugLog.logThrowable(ex);
			}

			// With the flag on, each case sets one colour and stops. With it off, the cases fall
			// through and later colours overwrite earlier ones; for example, NONE goes stripe,
			// then errorColor, then warningColor.
			switch (comment) {
			case NONE:
				setBackground(TextUtil.stripeColors[row & 1]);
				if (flag)
					break;
				// falls through
			case ERROR:
				setBackground(errorColor);
				if (flag)
					break;
				// falls through
			case WARNING:
				setBackground(warningColor);
				break;
			default:
				break;
			}

			setText(comment.toString());
		}

		// Runs after the colour choice so a selected row ends with the selection background.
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
