/*
 * Renders a table cell as a centered label and highlights in red the column whose index equals the
 * mark model's row. The red applies only while CandidateSolver reports unchecked, and every other
 * cell is light gray. Layout and repaint calls are no-ops.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

class MarkedRowRenderer extends JLabel implements TableCellRenderer {

	final MarkModel model;

	MarkedRowRenderer(final MarkModel model){
		super();
		this.model = model;
		setOpaque(true);
		setHorizontalAlignment(JLabel.CENTER);

		final Border b = Metrics.getBorder();
		setBorder(b);
	}

	/** Override of {@code TableCellRenderer} method, {@code getTableCellRendererComponent} */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){

		// The same flag decides both the highlight color and the null-value early return below.
		boolean mode = CandidateSolver.isUnchecked();
		//set the background color of this label

		if(column == MarkModel.getState(model).getRow()){
			// Example: if the mark row is 3 and the column is 3, the cell is red when unchecked
			// and light gray otherwise.
			setBackground(Color.RED);
			if(!mode){
				setBackground(Color.LIGHT_GRAY);
			}
		} else {
			setBackground(Color.LIGHT_GRAY);
		}

		// A null value clears the text, and the method returns early only while the unchecked flag
		// is set.
		if(value == null){
			setText("");
			if(mode){
				return this;
			}
		}

		setText(value.toString());
		return this;
	}

	/**
	 * The label only stamps cells, so invalidation and repaint requests are ignored.
	 */
	@Override
	public void invalidate(){}
	@Override
	public void validate(){}
	@Override
	public void revalidate(){}
	@Override
	public void repaint(final long tm, final int x, final int y, final int width, final int height){}
	@Override
	public void repaint(final Rectangle r){}
	@Override
	public void repaint(){}
}
