package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HeaderClickListener extends MouseAdapter {
	final MarkModel table;

	HeaderClickListener(MarkModel model) {
		table = model;
	}

	@Override
	public void mousePressed(MouseEvent event) {
		boolean checked = CandidateSolver.isChecked();
		int x = event.getX();
		int column = MarkModel.getTable(table).getColumnModel().getColumnIndexAtX(x);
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
