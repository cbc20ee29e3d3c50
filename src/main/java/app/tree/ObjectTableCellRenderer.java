package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class ObjectTableCellRenderer extends JLabel implements TableCellRenderer
{
	private static final String[] strings;

	/*
	 * Every chunk of the packed text but the first is preceded by its length.
	 */
	static
	{
		final String[] decoded = new String[2];
		Arrays.fill(decoded, "");
		int count = 0;
		final String packed = "";
		final int packedLength = "".length();
		int chunkLength = 4;
		int offset = -1;
		while (packedLength > 0)
		{
			offset++;
			decoded[count++] = decode(packed.substring(offset, offset + chunkLength), 18);
			offset += chunkLength;
			if (offset >= packedLength) break;
			chunkLength = packed.charAt(offset);
		}
		strings = decoded;
	}

	/**
	 * Decodes a string constant stored in masked form.
	 */
	private static String decode(final String encoded, final int seed)
	{
		final char[] chars = encoded.toCharArray();
		int index = 0;
		do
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
				return 29;
			case 1:
				return 109;
			case 2:
				return 89;
			case 3:
				return 29;
			case 4:
				return 105;
			case 5:
				return 17;
			default:
				return 56;
		}
	}

	/**
	 * Creates the <code>ObjectTableCellRenderer</code> 
	 */
	public ObjectTableCellRenderer()
	{
		setOpaque(true);
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	/**
	 * Gets the <code>Component</code> displayed.
	 * 
	 * @param table the <code>JTable</code> 
	 * @param value the Object data
	 * @param isSelected <code>true</code> if the cell is selected
	 * @param isFocused <code>true</code> if the cell has the focus
	 * @param row index of the row
	 * @param column index of the column
	 * 
	 * @return the <code>Component</code> 
	 */
	@Override
	public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected, final boolean isFocused, final int row, final int column)
	{
		final boolean flag = Flags.isDisabled();
		setBackground(TextUtil.rowColors[row & 1]);


		if (value == null)
		{
			setBackground(Color.LIGHT_GRAY);
			setText(null);
			if (flag == false) return this;
		}

		if ((value instanceof Rating) == false)
		{
			DebugLog.logPair(strings[1], (Object) value.getClass().getSimpleName());
		}
		
		final Rating rating = (Rating) value;
		setBackground(rating.getColor());
		setText(rating.toString());
		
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
	public void repaint() {}

	/**
	 * Passes on only changes of the property named in <code>strings[0]</code>.
	 *
	 * @param propertyName the name of the property
	 * @param oldValue the previous value of the property
	 * @param newValue the new value of the property
	 */
	@Override
	protected void firePropertyChange(String propertyName,Object oldValue,Object newValue)
	{
		if (propertyName.equals(strings[0]))
		{
			super.firePropertyChange(propertyName,oldValue,newValue);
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
	public void firePropertyChange(String propertyName,boolean oldValue,boolean newValue) {}

}
