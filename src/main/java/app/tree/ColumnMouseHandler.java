/*
 * Reacts to a mouse press on a table header or table by finding the model column under the pointer
 * and then working through up to three steps. The steps are clearing selections for the key
 * column, selecting or marking that column's record, and adding the column's descriptor to the
 * selection model's listeners. Everything is reached through static ColumnInfoSource accessors on
 * the wrapped source. Node.getCurrentPath() decides whether later steps run, and every press ends
 * with a full data-change event.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

class ColumnMouseHandler extends MouseAdapter {
	final ColumnInfoSource table;

	private ColumnMouseHandler(ColumnInfoSource tab) {
		this.table = tab;
	}

	@Override
	public void mousePressed(MouseEvent ev) {
		int x = ev.getX();
		String path = Node.getCurrentPath();
		TableColumnModel colModel = ColumnInfoSource.getTable(this.table).getColumnModel();
		// This is a view index, or -1 past the last column; converting it to the model index keeps
		// the checks right after columns are dragged into a new order.
		int col = colModel.getColumnIndexAtX(x);

		col = ColumnInfoSource.getTable(this.table).convertColumnIndexToModel(col);
		// Each early exit from this labelled block still reaches the fireTableDataChanged call at
		// the end.
		update: {
			// A press on the key column clears all selections; with no current path, nothing else
			// happens.
			if (col == ColumnInfoSource.getModel(this.table).keyColumn) {
				ColumnInfoSource.getSelections(this.table).clear();
				if (path == null) {
					break update;
				}
			}

			if (ColumnInfoSource.getModel(this.table).getItem(col) != null) {
				Record item = ColumnInfoSource.getModel(this.table).getItem(col);
				buttons: {
					rightButton: {
						// A left press selects the record and shows the popup if there is one;
						// only when a popup exists and a path is set does control go on to the
						// right-button check.
						if (!SwingUtilities.isLeftMouseButton(ev)) {
							break rightButton;
						}

						ColumnInfoSource.getModel(this.table).selectItem(item);
						ColumnInfoSource.getTable(this.table).repaint();
						ColumnInfoSource.getHeader(this.table).repaint();
						if (ColumnInfoSource.getPopup(this.table) != null) {
							ColumnInfoSource.showPopup(this.table);
							if (path != null) {
								break rightButton;
							}
						}

						break buttons;
					}

					// A right press marks the record instead of selecting it.
					if (SwingUtilities.isRightMouseButton(ev)) {
						ColumnInfoSource.getModel(this.table).markItem(item);
						ColumnInfoSource.getTable(this.table).repaint();
						ColumnInfoSource.getHeader(this.table).repaint();
					}
				}

				if (path == null) {
					break update;
				}
			}

			if (ColumnInfoSource.getModel(this.table).getDescriptor(col) != null) {
				ColumnInfoSource.getSelectionModel(this.table).getListeners().add(ColumnInfoSource.getModel(this.table).getDescriptor(col));
				ColumnInfoSource.getTable(this.table).repaint();
				ColumnInfoSource.getHeader(this.table).repaint();

				try {
					// If the owner window is not Refreshable, the cast fails and the exception is
					// swallowed along with any thrown by refresh.
					Refreshable refreshHandler = (Refreshable)ColumnInfoSource.getOwnerWindow(this.table);
					refreshHandler.refresh();
				} catch (Exception ignored) {
				}
			}
		}

		ColumnInfoSource.getModel(this.table).fireTableDataChanged();
	}

	ColumnMouseHandler(ColumnInfoSource tab, ControlKindMap marker) {
		this(tab);
	}
}
