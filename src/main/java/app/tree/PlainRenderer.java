package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

class PlainRenderer extends JLabel implements TableCellRenderer {

	private static final String acceptedProperty;

	// Decoded once when the class loads
	static {
		final char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0) do {
			final int mask;
			switch(index % 7){
				case 0: mask = 114; break;
				case 1: mask = 107; break;
				case 2: mask = 70; break;
				case 3: mask = 73; break;
				case 4: mask = 54; break;
				case 5: mask = 32; break;
				default: mask = 54; break;
			}
			chars[index] = (char)(chars[index] ^ (27 ^ mask));
			index++;
		} while(index < chars.length);
		acceptedProperty = new String(chars).intern();
	}

	PlainRenderer(){
		super();
		setOpaque(true);
		setHorizontalAlignment(JLabel.CENTER);
		final Border b = Metrics.getBorder();
		setBorder(b);
	}

	/** Override of {@code TableCellRenderer} method, {@code getTableCellRendererComponent} */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){

		final String s = Node.getCurrentPath();
		setBackground(Color.LIGHT_GRAY);
		if(value == null){
			setText("");
			if(s == null){
				return this;
			}
		}
		setText(value.toString());
		return this;
	}

	/** Override of {@code JLabel} method, {@code invalidate} */
	@Override
	public void invalidate(){}

	/** Override of {@code JLabel} method, {@code validate} */
	@Override
	public void validate(){}

	/** Override of {@code JLabel} method, {@code revalidate} */
	@Override
	public void revalidate(){}

	/** Override of {@code JLabel} method, {@code repaint} */
	@Override
	public void repaint(final long tm, final int x, final int y, final int width, final int height){}

	/** Override of {@code JLabel} method, {@code repaint} */
	@Override
	public void repaint(final Rectangle r){}

	/** Override of {@code JLabel} method, {@code repaint} */
	@Override
	public void repaint(){}

	/** Override of {@code JLabel} method, {@code firePropertyChange} */
	@Override
	protected void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue){
		if(propertyName.equals(acceptedProperty)){
			super.firePropertyChange(propertyName, oldValue, newValue);
		}
		return;
	}

	/** Override of {@code JLabel} method, {@code firePropertyChange} */
	@Override
	public void firePropertyChange(final String propertyName, final boolean oldValue, final boolean newValue){}
}
