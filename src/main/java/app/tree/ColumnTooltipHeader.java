/*
 * Table header that shows a tooltip for each column, taken from an array indexed by the column
 * under the mouse.
 */
package app.tree;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/** Table Header with column tooltips. */
public class ColumnTooltipHeader extends JTableHeader {
	private String[] tooltips;
	public ColumnTooltipHeader(TableColumnModel columnModel, String[] tooltips) {
		super(columnModel);
		this.tooltips = tooltips;
	}
	
	public String getToolTipText(MouseEvent event) {
		int index = columnAtPoint(event.getPoint());
		// columnAtPoint gives -1 off any column; that index and indexes past the array end are
		// caught and return null, so no tooltip shows.
		try {
			return tooltips[index];
		} catch (Exception e) {
			return null;
		}
	}
}
