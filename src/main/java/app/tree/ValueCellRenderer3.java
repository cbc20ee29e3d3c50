/*
 * Renders table cells centred with text from describe, which turns Scope2, DayCount, Label,
 * Quantity and String values into display text. It uses the workspace preferences level for the
 * types that format by mode. Non-null cells take the row stripe and selected cells the selection
 * colour. Null cells show no text on light gray unless they are selected with Flags.isEnabled()
 * true. lookupKeys, built by the static block at the end, provides the forwarded property name and
 * the key for logging unhandled types.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class ValueCellRenderer3 extends JLabel implements TableCellRenderer {
	/**
	 * Workspace whose preferences editor supplies the level passed to the format calls in
	 * describe.
	 */
	private final Workspace context;

	public ValueCellRenderer3(Workspace context) {
		this.context = context;
		setOpaque(true);
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
			int row, int col) {
		boolean flag = Flags.isEnabled();
		// Null cells return early without a stripe: selected with the flag on, they keep the
		// selection colour; otherwise they get light gray.
		if (value == null) {
			setText(null);
			if (selected) {
				setBackground(table.getSelectionBackground());
				if (flag)
					return this;
			}
			setBackground(Color.LIGHT_GRAY);
			return this;
		}

		setBackground(TextUtil.stripeColors[row & 1]);
		setText(describe(context, value));
		if (selected) {
			setBackground(table.getSelectionBackground());
		}

		return this;
	}

	/**
	 * Checks types in a fixed order and returns the first match. Null input returns null before ws
	 * is touched, but every other input reads the level first, even a String.
	 */
	public static String describe(final Workspace ws, final Object o) {
		if (o == null) {
			return null;
		}

		// Read once per call and shared by the Scope2 kind and DayCount branches.
		final int mode = ws.getPreferencesEditor().getLevel();

		if (o instanceof Scope2) {
			Scope2 v = (Scope2) o;
			// The kind wins over the extent; for example, kind null with an extent set returns
			// extent.toString(), and both null returns null.
			if (v.getKind() != null) {
				return v.getKind().format(mode);
			}

			if (v.getExtent() != null) {
				return v.getExtent().toString();
			}

			return null;
		}

		if (o instanceof DayCount) {
			return ((DayCount) o).format(mode);
		}

		// Labels show their short name, not toString.
		if (o instanceof Label) {
			return ((Label) o).getShortName();
		}

		if (o instanceof Quantity) {
			return ((Quantity) o).toString();
		}

		if (o instanceof String) {
			return (String) o;
		}

		// Unhandled types are logged with their class under lookupKeys[1] and then shown via
		// toString.
		DebugLog.logPair(lookupKeys[1], o.getClass());
		return o.toString();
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

	/* Only forwards changes of the property named by the first lookup key. */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (propertyName.equals(lookupKeys[0])) {
			super.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	/* Does nothing. */
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
	}

	/**
	 * Two names decoded in the static block: [0] for the property filter and [1] as the log key in
	 * describe.
	 */
	private static final String[] lookupKeys;

	static {
		/* Decodes the packed lookup keys; each key after the first is prefixed by its length. */
		final String[] keys = new String[2];
		Arrays.fill(keys, "");
		int count = 0;
		final String packed = "";
		final int packedLength = "".length();
		// Chunks are read in sequence: 4 chars first, then each later chunk's length is the char
		// at pos, which pos++ steps over. For example, key 0 is chars 0-3, charAt(4) = n, and key
		// 1 is chars 5 through 4+n.
		int chunkLength = 4;
		int pos = -1;
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 20;
					break;
				case 1:
					mask = 71;
					break;
				case 2:
					mask = 99;
					break;
				case 3:
					mask = 120;
					break;
				case 4:
					mask = 41;
					break;
				case 5:
					mask = 90;
					break;
				default:
					mask = 113;
					break;
				}
				// Each char is XORed with 100 ^ mask, the mask cycling over seven values by index
				// % 7.
				chars[index] = (char) (chars[index] ^ (100 ^ mask));
				index++;
			} while (index < chars.length);
			keys[count++] = new String(chars).intern();
			if ((pos += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		lookupKeys = keys;
	}
}
