/*
 * Header listener for an ItemBrowser: unless the browser is restricted, a press over the selection
 * column clears the browser's selection and fires a full data-changed event on its table model.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumnModel;

class HeaderMouseListener extends MouseAdapter
{
	final ItemBrowser table;
	final TableColumnModel columnModel;

	HeaderMouseListener(ItemBrowser table, TableColumnModel columnModel)
	{
		this.table = table;
		this.columnModel = columnModel;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		if (ItemBrowser.isRestricted(table))
			return;
		
		int column = columnModel.getColumnIndexAtX(e.getX());

		if (column == ColumnIndex.SELECTION)
		{
			ItemBrowser.getSelection(table).clear();
			ItemBrowser.getTableModel(table).fireTableDataChanged();
        }
	}
}
