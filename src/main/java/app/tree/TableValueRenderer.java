package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TableValueRenderer extends JLabel implements TableCellRenderer
{
	private static final Color plainBackground;
	private static final String[] messages;

	static
	{
		// Decode the string table; it is stored in two blocks with different keys
		String[] local = new String[8];
		Arrays.fill(local, "");
		int localIndex = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char segmentLength = '\u001b';
		int encodedIndex = -1;
		int xorKey = 86;
		boolean secondBlock = false;

		while (encodedLength > 0)
		{
			encodedIndex++;
			char[] chars = encoded.substring(encodedIndex, encodedIndex + segmentLength).toCharArray();
			int charIndex = 0;

			do
			{
				int maskKey;

				switch (charIndex % 7)
				{
					case 0:
						maskKey = 40;
						break;
					case 1:
						maskKey = 86;
						break;
					case 2:
						maskKey = 42;
						break;
					case 3:
						maskKey = 119;
						break;
					case 4:
						maskKey = 20;
						break;
					case 5:
						maskKey = 45;
						break;
					default:
						maskKey = 119;
						break;
				}

				chars[charIndex] = (char) (chars[charIndex] ^ (xorKey ^ maskKey));
				charIndex++;
			}
			while (charIndex < chars.length);

			local[localIndex++] = new String(chars).intern();

			if ((encodedIndex += segmentLength) < encodedLength)
			{
				segmentLength = encoded.charAt(encodedIndex);
				continue;
			}

			if (secondBlock)
				break;

			encoded = "";
			encodedLength = encoded.length();
			segmentLength = '\u0005';
			encodedIndex = -1;
			xorKey = 39;
			secondBlock = true;
		}

		messages = local;
		plainBackground = ColorPalette.textCellBackground;
	}

	public TableValueRenderer()
	{
		setOpaque(true);
		setHorizontalAlignment(0);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		if (isSelected)
			setBackground(table.getSelectionBackground());
		else
			setBackground(TextUtil.rowColors[row & 1]);

		if (value instanceof String)
		{
			if (isSelected)
				setBackground(table.getSelectionBackground());
			else
				setBackground(TableValueRenderer.plainBackground);

			setText(value.toString());
		}
		else
		{
			try
			{
				final ModuleTableModel module_table = (ModuleTableModel) table.getModel();
				final ModuleNode module = module_table.getModuleAt(row);

				if ((module == null) || (module.hasChildrenList()))
				{
					setBackground(TextUtil.defaultBackground);
					setText(null);
				}
				else
				{
					if (isSelected)
						setBackground(table.getSelectionBackground());

					final Record record = module_table.getRecordAt(column);

					setText(String.format(TableValueRenderer.messages[5], describeCell(module, record), describeValue(module, record)));
				}
			}
			catch (Exception e)
			{
				LogConsole.refreshMenuAndLog(LogLevel.ERROR, TableValueRenderer.messages[1] + e);
				setText(TableValueRenderer.messages[6]);
			}
		}

		return this;
	}

	private String describeCell(ModuleNode module, Record record)
	{
		Adjustment adjust = null;
		Descriptor value = module.getSettingValue(record);

		if (value != null)
			adjust = value.getPosition();

		if (adjust != null)
			return String.format(TableValueRenderer.messages[2], adjust.getLabel());

		Record parent = record.getVisibleParent();

		while (parent != null)
		{
			value = module.getSettingValue(parent);
			adjust = null;
			if (value != null)
				adjust = value.getPosition();

			if (adjust != null)
				return String.format(TableValueRenderer.messages[3], adjust.getLabel());

			parent = parent.getVisibleParent();
		}

		return "";
	}

	private String describeValue(ModuleNode module, Record record)
	{
		Descriptor value = module.getSettingValue(record);

		if (value != null)
		{
			final Match cell_value = value.getMatch();

			if (cell_value != null && cell_value != Match.ANY)
				return String.format(TableValueRenderer.messages[7], cell_value.toString());
		}

		Record parent = record.getVisibleParent();

		while (parent != null)
		{
			value = module.getSettingValue(parent);

			if (value != null)
			{
				final Match cell_value = value.getMatch();

				if (cell_value != null && cell_value != Match.ANY)
					return String.format(TableValueRenderer.messages[0], cell_value.toString());
			}

			parent = parent.getVisibleParent();
		}

		return "";
	}

	@Override
	public void validate()
	{
	}

	@Override
	public void revalidate()
	{
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height)
	{
	}

	@Override
	public void repaint(Rectangle r)
	{
	}

	@Override
	public void repaint()
	{
	}

	@Override
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	{
		if (propertyName.equals(TableValueRenderer.messages[4]))
			super.firePropertyChange(propertyName, oldValue, newValue);
	}

	@Override
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue)
	{
	}

	@Override
	public void invalidate()
	{
	}

}
