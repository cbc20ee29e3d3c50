/*
 * Renders a HighlightTableModel cell from the row's ModuleNode and the column's Adjustment. A flat
 * model shows the node's position value. Otherwise that value is compared with the node's quantity
 * at the position, and the quantity is shown on the highlight color when it is larger or the only
 * non-empty one. Table and LinkIndex selection colors are then laid over the result, and failures
 * are reported with fallback text.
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

class HighlightTableCellRenderer extends JLabel implements TableCellRenderer
{
	private final static Color highlightColor;
	/**
	 * Nodes holding a value for this entry start from Quantity.createSpecial() instead of their
	 * position value.
	 */
	private final CatalogKey	settings;
	private final Workspace	context;
	private final LinkIndex		selection;
	private static final String[] strings;

	/*
	 * Every chunk of the packed text but the first is preceded by its length.
	 */
	static
	{
		// Reads one packed text: the first chunk has length 10, later lengths are stored before
		// each chunk, and every chunk is decoded with seed 110.
		final String[] decoded = new String[2];
		Arrays.fill(decoded, "");
		int count = 0;
		final String packed = "";
		final int packedLength = "".length();
		int chunkLength = 10;
		int offset = -1;
		while (packedLength > 0)
		{
			offset++;
			decoded[count++] = decode(packed.substring(offset, offset + chunkLength), 110);
			offset += chunkLength;
			if (offset >= packedLength) break;
			chunkLength = packed.charAt(offset);
		}
		strings = decoded;
		highlightColor = DocViewerDialog.highlight;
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
				return 85;
			case 1:
				return 121;
			case 2:
				return 26;
			case 3:
				return 112;
			case 4:
				return 96;
			case 5:
				return 49;
			default:
				return 112;
		}
	}

	HighlightTableCellRenderer(final Workspace context, final LinkIndex selection)
	{
		this.context = context;
		this.selection = selection;

		this.settings = NameRegistry.getNoneEntry();

		setOpaque(true);
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean isFocused, final int row, final int column)
	{
		// row & 1 alternates between the two row colors, so row 4 uses index 0 and row 5 uses
		// index 1.
		setBackground(TextUtil.rowColors[row & 1]);

		final int flag = TreeItem.getFlag();
		setForeground(Color.BLACK);
		
		try
		{
			final HighlightTableModel	highlightModel = (HighlightTableModel) table.getModel();
			final ModuleNode object = highlightModel.getObjectAt(row);
			// Missing nodes and nodes with a child list show blank.
			if ((object == null) || (object.hasChildrenList()))
			{
				setBackground(TextUtil.blankColor);
				setText(null);
				return(this);
			}
	
			final Adjustment attr = highlightModel.getColumnAt(column);
			Quantity curValue = null;
			
			final boolean special = object.hasValue(this.settings);
			if (special)
			{
				curValue = Quantity.createSpecial();
			}
			// A nonzero TreeItem flag replaces even the special value, and a missing slot counts
			// as zero.
			if ((special == false) || (flag != 0))
			{
				final Slot fromValue = object.getPositionValue(attr);;
				curValue = fromValue == null ? Quantity.zero() : fromValue.pickMagnitude();
			}
	
			// Each branch leaves the block only when the flag is 0. Otherwise the later branches
			// also run, and the last text and background set win.
			valueText:
			{
				if (highlightModel.isFlat())
				{
					setText(curValue.toString());
					if (flag == 0) break valueText;
				}

				final Quantity flatValue = object.getQuantityAtPosition(attr);
				
				final Quantity current = flatValue == null ? Quantity.zero() : flatValue; 
				if (Quantity.isEmptyOrNull(curValue))
				{
					if (Quantity.isEmptyOrNull(current))
					{
						setText(curValue.toString());
						if (flag == 0) break valueText;
					}
					setBackground(highlightColor);
					setText(current.toString());
					if (flag == 0) break valueText;
				}
				
				// Ties go to the position value, so 5 against 8 shows 8 highlighted and 9 against
				// 8 shows 9.
				if (Quantity.valueOrZero(curValue) >= Quantity.valueOrZero(current))
				{
					setText(curValue.toString());
					if (flag == 0) break valueText;
				}
				setBackground(highlightColor);
				setText(current.toString());
			}
			
	
			// Selection colors come after the value so they cover the highlight.
			if (isSelected)
			{
				setBackground(table.getSelectionBackground());
				setForeground(table.getSelectionForeground());
			}
	
			if (selection.getCurrent() == null) return(this);
			
			// The current node is drawn on blue, and other nodes in the selection's scope are dark
			// gray with white text.
			if (selection.getCurrent() == object)
			{
				setBackground(Color.BLUE);
				setForeground(Color.BLACK);
				if (flag == 0) return(this);
			}

			if (selection.containsInScope(object) == false) return(this);
	
			
			setBackground(Color.DARK_GRAY);
			setForeground(Color.WHITE);
		}
		catch (final Exception error)
		{
			// Any failure, such as a model of another type, is reported and the cell shows
			// strings[1].
			DialogReporter.reportError(strings[0], (Throwable) error);
			setText(strings[1]);
		}

		return(this);
	}

	/*
	 * The layout and repaint calls below do nothing.
	 */
	@Override
	public void invalidate() {}

	/**
	 * The table only stamps this label when painting, so these requests would add work per cell.
	 */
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

}
