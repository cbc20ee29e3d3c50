/*
 * Renders a table cell as centered, opaque text with the shared Metrics border. It never calls
 * setBackground, so the label keeps whatever background it already has. Its layout and repaint
 * methods do nothing.
 */
package app.tree;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell's text without changing its background.
 */
class EmptyCellRenderer extends JLabel implements TableCellRenderer {

	EmptyCellRenderer(){
		super();
		setOpaque(true);
		setHorizontalAlignment(JLabel.CENTER);

		final Border b = Metrics.getBorder();
		setBorder(b);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column){
		
		final int mode = MainWindow.getModeCode();
		// A null value clears the text, and the early return applies only when the mode code is 0.
		if(value == null){
			setText("");
			if(mode == 0){
				return this;
			}
		}

		setText(value.toString());
		return this;
	}

	/**
	 * The renderer only paints cells, so these calls do nothing.
	 */
	@Override public void invalidate(){}
	@Override public void validate(){}
	@Override public void revalidate(){}
	@Override public void repaint(final long tm, final int x, final int y, final int width, final int height){}
	@Override public void repaint(final Rectangle r){}
	@Override public void repaint(){}
}
