/*
 * Reapplies the tree's expansion whenever the depth control changes or the check box toggles, then
 * tells the table that its data changed. The public constructor leaves out the check box, which
 * then reads as unselected.
 */
package app.tree;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

public class SelectionSyncListener2 implements ChangeListener, ItemListener {
   private final ExpandableTree selectionModel;
   private final CollapsibleArea source;
   private final JCheckBox checkBox;
   private final JTable table;

   public SelectionSyncListener2(CollapsibleArea source, ExpandableTree selectionModel, JTable table) {
      this.selectionModel = selectionModel;
      this.table = table;
      this.source = source;
      this.checkBox = null;
   }

   SelectionSyncListener2(CollapsibleArea source, ExpandableTree selectionModel, JTable table, JCheckBox checkBox) {
      this.selectionModel = selectionModel;
      this.table = table;
      this.source = source;
      this.checkBox = checkBox;
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      this.syncSelection();
   }

   @Override
   public void itemStateChanged(ItemEvent event) {
      this.syncSelection();
   }

   private void syncSelection() {
      // The depth comes from the collapsible area's value and is handed to expandToDepth together
      // with the currently selected rows.
      int depth = this.source.getValue();
      boolean selected = this.checkBox != null && this.checkBox.isSelected();
      int[] rows = this.selectionModel.getSelectionRows();
      this.selectionModel.expandToDepth(depth, rows, selected);
      // The table model must be an AbstractTableModel; a full data change lets the table pick up
      // the tree's new set of rows.
      if(this.table != null) {
         AbstractTableModel model = (AbstractTableModel)this.table.getModel();
         model.fireTableDataChanged();
      }

   }
}
