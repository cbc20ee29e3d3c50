/*
 * Table that commits any cell edit in progress before it processes a change in column widths.
 */
package app.tree;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableModel;

/**
 * Table that stops cell editing whenever a column margin changes.
 */
class EditStopTable extends JTable {

   final TablePanel2 owner;


   EditStopTable(TablePanel2 owner, TableModel model) {
      super(model);
      this.owner = owner;
   }

   public void columnMarginChanged(ChangeEvent event) {
      // Stopping the editor first saves the typed value before the superclass resizes and repaints
      // the columns.
      if(this.isEditing()) {
         this.getCellEditor().stopCellEditing();
      }

      super.columnMarginChanged(event);
   }
}
