package app.tree;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell's text without changing its background.
 *
 */
class NullCellRenderer extends JLabel implements TableCellRenderer {

	NullCellRenderer(){
		super();
		setOpaque(true);
		setHorizontalAlignment(JLabel.CENTER);

		final Border b = Metrics.getBorder();
		setBorder(b);
	}

	/** Override of {@code TableCellRenderer} method, {@code getTableCellRendererComponent} */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
		
		final int mode = MainWindow.getModeCode();

		if(value == null){
			setText("");
			if(mode == 0){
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
}
