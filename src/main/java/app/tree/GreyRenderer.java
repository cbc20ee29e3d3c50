package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

class GreyRenderer extends JLabel implements TableCellRenderer {

	GreyRenderer(){
		super();
		setOpaque(true);
		setHorizontalAlignment(JLabel.CENTER);

		final Border b = Metrics.getBorder();
		setBorder(b);
	}

	/** Override of {@code TableCellRenderer} method, {@code getTableCellRendererComponent} */
	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column){
		
		final int mode = MainWindow.getMode();

		setBackground(Color.LIGHT_GRAY);
		
		if(value == null){
			setText("");
			if(mode != 0){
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
