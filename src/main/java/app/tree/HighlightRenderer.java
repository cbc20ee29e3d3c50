package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a table cell, highlighting the column that matches the model's row.
 *
 */
class HighlightRenderer extends JLabel implements TableCellRenderer {

	final SelectionModel model;

	/* Constructor */
	HighlightRenderer(final SelectionModel model){
		super();
		this.model = model;
		setOpaque(true);
		setHorizontalAlignment(JLabel.CENTER);
		final Border border = Metrics.getBorder();
		setBorder(border);
	}

	/** Override of {@code TableCellRenderer} method, {@code getTableCellRendererComponent} */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){

		// Get the current CheckState
		final boolean checkMode = CandidateSolver.isChecked();

		// Set the background color of this label
		if(column == SelectionModel.getState(model).getRow()){
			setBackground(Color.RED);
			if(checkMode){
				setBackground(Color.LIGHT_GRAY);
			}
		}else{
			setBackground(Color.LIGHT_GRAY);
		}

		// Set the text of this label
		if(value == null){
			setText("");
			if(!checkMode){
				return this;
			}
		}
		setText(value.toString());

		// Return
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
