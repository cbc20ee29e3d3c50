/*
 * Renders value cells for the rows of columnSet. Each cell starts with a striped background chosen
 * by row parity. The header column shows the label of the row's adjustment, and other cells turn
 * red when that adjustment meets the column's threshold. Adjustments come from the workspace
 * monitor and are cached per ModuleNode until columnSet's revision moves past the last clearing
 * time. A selected cell always gets the table's selection background, and property events are
 * filtered to one accepted name.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a value cell. Looked-up values are cached, and the cache is cleared
 * whenever the {@link ColumnIndex} revision moves past the last clearing.
 *
 */
class ValueCellRenderer2 extends JLabel implements TableCellRenderer {

	private final Workspace source;
	private final ColumnIndex columnSet;
	/**
	 * Maps each item to its combined adjustment, and is emptied whenever lookupValue sees a newer
	 * revision.
	 */
	private Map<ModuleNode, Adjustment> cache = new HashMap<>();
	/**
	 * Starts at Long.MIN_VALUE, so the first lookup clears the cache once the revision is above
	 * that value.
	 */
	private long lastClock = Long.MIN_VALUE;

	private static final String acceptedProperty;

	// Decoded once when the class loads
	static {
		final char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0) do {
			final int mask;
			switch(index % 7){
				case 0: mask = 73; break;
				case 1: mask = 127; break;
				case 2: mask = 45; break;
				case 3: mask = 78; break;
				case 4: mask = 10; break;
				case 5: mask = 72; break;
				default: mask = 8; break;
			}
			chars[index] = (char)(chars[index] ^ (33 ^ mask));
			index++;
		} while(index < chars.length);
		acceptedProperty = new String(chars).intern();
	}

	ValueCellRenderer2(final Workspace source, final ColumnIndex columnSet){
		this.source = source;
		this.columnSet = columnSet;
		setOpaque(true);
		setHorizontalAlignment(JLabel.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){

		boolean hR = ViewFlags.getFlag();

		// row & 1 picks index 0 for even rows and 1 for odd rows; for example, row 5 uses
		// stripeColors[1].
		final Color backgroundColor = TextUtil.stripeColors[row & 1];
		setBackground(backgroundColor);

		// Clears text left from the previous cell, so non-header cells show no text.
		setText(null);

		// The header column shows the value, and it is highlighted only when the view flag is
		// false.
		if(column == ColumnIndex.headerColumn){
			showValue(row);
			if(!hR){
				highlightCell(row, column);
			}
		} else {
			highlightCell(row, column);
		}

		// This is applied last, so selection overrides both the stripe and the highlight.
		if(isSelected){
			setBackground(table.getSelectionBackground());
		}

		return this;
	}

	/**
	 * Prefers the label of the item's looked-up adjustment. It falls back to the cell's fallback
	 * label, and with neither it leaves the cell empty and light gray.
	 */
	private void showValue(int row){
		final ModuleNode item = columnSet.itemAt(row);
		if(item != null){
			final Adjustment value = lookupValue(item);
			if(value != null){
				setText(value.getLabel());
				return;
			}
		}

		final FlagSnapshot cell = columnSet.cellAt(row);
		if(cell != null){
			setText(cell.getFallback().getLabel());
			return;
		}

		setText(null);
		setBackground(Color.LIGHT_GRAY);
	}

	/**
	 * Unlike showValue, this uses the fallback only when the row has no item, not when the lookup
	 * yields null.
	 */
	private void highlightCell(int row, int column){

		boolean mode = ViewFlags.getFlag();
		Adjustment value = null;

		final ModuleNode item = columnSet.itemAt(row);
		if(item != null){
			value = lookupValue(item);
		} else {
			final FlagSnapshot cell = columnSet.cellAt(row);
			if(cell != null){
				value = cell.getFallback();
			}
		}

		if(value != null){
			// Example: an adjustment of 10 against a column threshold of 8 turns red, and it stays
			// red only while the view flag is true.
			if(value.getValue() >= columnSet.metaAt(column).getValue()){
				setBackground(Color.RED);
				if(mode){
					return;
				}
			}
			setBackground(Color.LIGHT_GRAY);
		}else{
			setBackground(Color.LIGHT_GRAY);
		}
	}

	private Adjustment lookupValue(final ModuleNode item){
		// Compares lastClock with the revision but then stores Clock.now(), so a later clear
		// happens only once the revision exceeds the time of the previous clear.
		if(lastClock < columnSet.getRevision()){
			cache.clear();
			lastClock = Clock.now();
		}

		Adjustment value = cache.get(item);
		if(value == null){
			// On a miss the monitor computes the value and the result is stored for later renders.
			value = source.getMonitor().combineFees(item);
			cache.put(item, value);
		}
		return value;
	}
	/**
	 * The label only paints cells, so these layout and repaint calls do nothing.
	 */
	@Override public void invalidate(){}
	@Override public void validate(){}
	@Override public void revalidate(){}
	@Override public void repaint(final long tm, final int x, final int y, final int width, final int height){}
	@Override public void repaint(final Rectangle r){}
	@Override public void repaint(){}
	/**
	 * Only events named acceptedProperty reach the superclass; the boolean variant below drops
	 * every event.
	 */
	@Override protected void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue){
		if(propertyName.equals(acceptedProperty)){
			super.firePropertyChange(propertyName, oldValue, newValue);
		}
		return;
	}
	@Override public void firePropertyChange(final String propertyName, final boolean oldValue, final boolean newValue){}

}
