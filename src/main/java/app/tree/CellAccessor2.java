/*
 * Reads and writes grid cells for the tree-table window: the table model maps the column to an
 * Adjustment and the row to a ModuleNode, and the window's MatrixCells holds the Slot for that
 * pair.
 */
package app.tree;

class CellAccessor2 implements CellSource {
   final TreeTableWindow owner;

   private CellAccessor2(TreeTableWindow owner) {
      this.owner = owner;
   }

   @Override
   public Object valueAt(int row, int column) {
      try {
         // Any failure while resolving or reading the cell is caught below and shows as an empty
         // cell (null).
         Adjustment key = TreeTableWindow.getTableModel(this.owner).getColumnAt(column);
         ModuleNode module = TreeTableWindow.getTableModel(this.owner).getObjectAt(row);

         try {
            if(key == null || module == null) {
               return null;
            }
         } catch (Exception exception) {
            throw unwrap(exception);
         }

         return TreeTableWindow.getModel(this.owner).getSlot(module, key);
      } catch (Exception exception) {
         return null;
      }
   }

   @Override
   public void setValueAt(Object value, int row, int column) {
      try {
         Adjustment key = TreeTableWindow.getTableModel(this.owner).getColumnAt(column);
         ModuleNode module = TreeTableWindow.getTableModel(this.owner).getObjectAt(row);

         try {
            if(key == null || module == null) {
               return;
            }
         } catch (Exception exception) {
            throw unwrap(exception);
         }

         // Modules that refuse editing keep their slot, and the write is dropped without notice.
         if(!module.canEdit()) {
            return;
         }

         // A value that is not a Slot throws here and is only logged by the catch below.
         Slot cell = (Slot)value;
         TreeTableWindow.getModel(this.owner).setSlot(module, key, cell);
      } catch (Exception exception) {
         DebugLog.logThrowable(exception);
      }
   }

   CellAccessor2(TreeTableWindow owner, AccessMarker2 marker) {
      this(owner);
   }

   private static Exception unwrap(Exception exception) {
      return exception;
   }
}
