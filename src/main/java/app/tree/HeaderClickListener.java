/*
 * Handles presses on a table header in one of two modes, chosen by the constructor used. With a
 * ResultTablePanel, a press on the first column clears that panel's selection and refreshes its
 * owner, and presses elsewhere do nothing. With a MarkModel, a press on the first column resets
 * sorting and reloads the data, and goes on to toggle sorting on that column only when
 * CandidateSolver.isChecked is true. Presses on any other column toggle sorting on it and repaint
 * the view.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumnModel;

class HeaderClickListener extends MouseAdapter {
	final MarkModel table;
	// The result table whose tick column's header clears its ticks (the header of a MarkModel sorts instead).
	private ResultTablePanel panel;
	private TableColumnModel columns;

	HeaderClickListener(MarkModel model) {
		table = model;
	}

	HeaderClickListener(ResultTablePanel panel, TableColumnModel columns) {
		// This leaves table null, which is why mousePressed tests panel before touching the model.
		this(null);
		this.panel = panel;
		this.columns = columns;
	}

	@Override
	public void mousePressed(MouseEvent event) {
		if (panel != null) {
			if (columns.getColumnIndexAtX(event.getX()) == 0) {
				ResultTablePanel.selectionOf(panel).clear();
				ResultTablePanel.ownerOf(panel).refresh();
			}
			return;
		}
		boolean checked = CandidateSolver.isChecked();
		int x = event.getX();
		int column = MarkModel.getTable(table).getColumnModel().getColumnIndexAtX(x);
		// Swing returns -1 when the press lies beyond the last column.
		if (column < 0) {
			return;
		}
		if (column == 0) {
			MarkModel.getModel(table).clearSortState();
			MarkModel.getModel(table).fireTableDataChanged();
			if (!checked) {
				return;
			}
		}
		MarkModel.getModel(table).toggleSort(column);
		MarkModel.getView(table).repaint();
	}
}
