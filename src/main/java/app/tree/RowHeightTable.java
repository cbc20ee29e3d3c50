package app.tree;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Helper to automate the setup of rows with variable heights. The class notes
 * changes to the row height of individual rows, and offers a flag to tell the
 * host when an adjustment of any number of rows has occurred.
 */
public class RowHeightTable extends JTable {

   /**
    * The height of a row when not changed.
    */
   private int preferredRowHeight;

   /**
    * Flag to signal a row height change.
    */
   private boolean heightChanged = false;


   public RowHeightTable(TableModel model) {
      super(model);
      this.preferredRowHeight = this.getRowHeight();
   }

   /**
    * Set the preferred row height to a new value and apply it to all rows.
    *
    * @param height the new row height
    */
   public void setPreferredRowHeight(int height) {
      this.preferredRowHeight = height;
      this.setRowHeight(this.preferredRowHeight);
   }

   /**
    * Set the row height to a new value, signalling a change to the row height
    * unless the row already has the specified height.
    *
    * @param row the row index
    * @param height the new row height
    */
   void updateRowHeight(int row, int height) {
      if(height != this.getRowHeight(row)) {
         this.setRowHeight(row, height);
         this.heightChanged = true;
      }
   }

   /**
    * Inquire about any change of row height since the last digestion of this
    * event.
    *
    * @return true if a row has a new height
    */
   public boolean consumeHeightChange() {
      if(this.heightChanged) {
         this.heightChanged = false;
         return true;
      } else {
         return false;
      }
   }
}
