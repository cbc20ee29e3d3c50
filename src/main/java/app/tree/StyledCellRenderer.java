package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/** 
 * Renders a value, using the text and colours of a {@link CellStyle} when given one.
 */
	@SuppressWarnings("serial")
public class StyledCellRenderer extends JLabel implements TableCellRenderer {
	private static final String firedProperty;

	static {
		/* Decodes the name of the only property whose changes are still fired. */
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0) do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 99;
				break;
			case 1:
				mask = 28;
				break;
			case 2:
				mask = 7;
				break;
			case 3:
				mask = 125;
				break;
			case 4:
				mask = 90;
				break;
			case 5:
				mask = 102;
				break;
			default:
				mask = 40;
				break;
			}
			chars[index] = (char) (chars[index] ^ (111 ^ mask));
			index++;
		} while (index < chars.length);
		firedProperty = new String(chars).intern();
	}

	public StyledCellRenderer() {
		setOpaque(true);
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
			int row, int col) {
		boolean flag = Flags.isEnabled();
		setBackground(TextUtil.stripeColors[row & 1]);
		render: {
			if (value == null) {
				setBackground(Color.LIGHT_GRAY);
				setText(null);
				if (flag)
					break render;
			}

			if (value instanceof CellStyle) {
				CellStyle style = (CellStyle) value;
				setText(style.getText());
				setBackground(style.getBackground());
				setForeground(style.getForeground());
				if (flag)
					break render;
			}
			setText(value.toString());
		}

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
