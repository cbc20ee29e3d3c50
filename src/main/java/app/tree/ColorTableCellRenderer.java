package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ColorTableCellRenderer extends JLabel implements TableCellRenderer
{
	private static final String filterProperty;

	static
	{
		filterProperty = decode("", 127);
	}

	/**
	 * Decodes a string constant stored in masked form.
	 */
	private static String decode(final String encoded, final int seed)
	{
		final char[] chars = encoded.toCharArray();
		int index = 0;
		if (chars.length > 0) do
		{
			chars[index] = (char) (chars[index] ^ (seed ^ mask(index)));
			index++;
		}
		while (index < chars.length);
		return new String(chars).intern();
	}

	private static int mask(final int index)
	{
		switch (index % 7)
		{
			case 0:
				return 103;
			case 1:
				return 50;
			case 2:
				return 4;
			case 3:
				return 31;
			case 4:
				return 39;
			case 5:
				return 120;
			default:
				return 109;
		}
	}

	public ColorTableCellRenderer()
	{
		setOpaque(true);
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object colorSideBand, final boolean isSelected, final boolean isFocused, final int row, final int col)
	{
		setBackground(TextUtil.rowColors[row & 1]);

		if (colorSideBand == null) return this;

		if (colorSideBand instanceof Color)
		{
			final Color theColor = (Color) colorSideBand;
			if (theColor != Color.WHITE)
				setBackground(theColor);
		}
		if (colorSideBand instanceof BoxColor)
		{
			final BoxColor boxColor = (BoxColor) colorSideBand;
			if (boxColor.color != Color.WHITE)
				setBackground(boxColor.color);
		}
		return(this);
	}

	/*
	 * The layout and repaint calls below do nothing.
	 */
	@Override
	public void invalidate() {}

	@Override
	public void validate() {}

	@Override
	public void revalidate() {}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {}

	@Override
	public void repaint(Rectangle r) {}

	@Override
	public void repaint() {
	}

	/**
	 * Passes on only changes of {@link #filterProperty}.
	 *
	 * @param propertyName the name of the property
	 * @param oldValue the previous value of the property
	 * @param newValue the new value of the property
	 */
	@Override
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	{
		if (propertyName.equals(filterProperty))
		{
			super.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	/**
	 * Does nothing.
	 *
	 * @param propertyName the name of the property
	 * @param oldValue the previous value of the property
	 * @param newValue the new value of the property
	 */
	@Override
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
	}

}
