/*
 * Table model whose rows are the JTree's displayed rows: column 0 holds the row's tree value and
 * each other column holds a ModuleNode's value for one CatalogKey. Cells are read through
 * ModuleNode.getValue and written through setValue, each write firing a full data-change event.
 * rowColor picks a highlight color from five node sets, testing them in a fixed order.
 */
package app.tree;

import java.awt.Color;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Table model used to the display of node by is property columns.
 */
public class MatrixTableModel extends AbstractTableModel {
  
   /**
    * Returned as is by getColumnCount, so it must not exceed the lengths of columnNames and
    * columns.
    */
   private int columnCount;
   private CatalogKey[] columns;
   private String[] columnNames;
   private Workspace session;
   private JTree tree;
   
   /** nodes 'selected' for highlights */
   private Set<ModuleNode> selected;
   
   /** dependents of the selected nodes */
   private Set<ModuleNode> derived;
   
   /** nodes linking into the selected nodes */
   private Set<ModuleNode> inherited;
   
   /** nodes the selected nodes link to */
   private Set<ModuleNode> overridden;
   
   /** upstream nodes of the selected nodes */
   private Set<ModuleNode> pinned;
   
   @Override
   public int getColumnCount() {
      return columnCount;
   }

   @Override
   public String getColumnName(int column) {
      return columnNames[column];
   }

   @Override
   public int getRowCount() {
      return tree.getRowCount();
   }

   Object getRowObject(int row) {
      TreePath path = tree.getPathForRow(row);
      if (path == null)
         return null;
      TreeItem nd = (TreeItem)path.getLastPathComponent();
      return nd.getValue();
   }
   
   @Override
   public Class getColumnClass(int column) {
      if (column == 0)
         return JTree.class;
      return Quantity.class;
   }

   @Override
   public Object getValueAt(int row, int col) {
      Object o = getRowObject(row);
      
      try {
         CatalogKey key = getColumnAt(col);
         // A null key, from a null entry or an out-of-range index, shows the row object itself.
         if (key == null)
            return o;
         
         if (!(o instanceof ModuleNode))
            return null;
         ModuleNode n = (ModuleNode)o;
         return n.getValue(key);
      } catch(Exception ex) {
         // The title constant is passed as the error context; the cell then shows as empty.
         ErrorLog.record(ex, title, null, o);
      }
      return null;
   }

   @Override
   public void setValueAt(Object value, int rowIndex, int columnIndex) {
      if(value instanceof ValueHolder) {
         value =  ((ValueHolder)value).value;
      }
      ModuleNode n = getObjectAt(rowIndex);
      
      if (n == null)
         return;
      
      CatalogKey key = getColumnAt(columnIndex);
      if (key == null)
         return;
      
      if (value == null) {
         // The cast selects the Slot overload of setValue, so a null edit stores a null slot for
         // the key.
         n.setValue(key, (Slot) null);
         fireTableDataChanged();
         return;
      }
      
      // Neither branch matches a value of another type, and that value is ignored.
      if  (value instanceof Slot) {
         n.setValue(key, (Slot)value);
         fireTableDataChanged();
      }
      
      if  (value instanceof Quantity) {
         // A bare Quantity is wrapped in a new Slot for this workspace, with both further
         // arguments null.
         n.setValue(key,  new Slot(session, ((Quantity)value), null, null));
         fireTableDataChanged();
      }
   }
   
   public CatalogKey getColumnAt(int col) {
      try { 
         return columns[col];
      } catch(Exception ex) {
         return null;
      }
   }

   public ModuleNode getObjectAt(int row) {
      try { 
         // A row holding something other than a ModuleNode fails the cast and yields null, as does
         // a row without a path.
         return (ModuleNode) getRowObject(row);
      } catch(Exception ex) {
         return null;
      }
   }
   
   /**
    * computes a color depending on the highlight category
    */
   public Color rowColor(int i, Color defaultColor) {
     
      // The first matching set wins, in order selected, inherited, overridden, derived, pinned;
      // rows without a ModuleNode keep defaultColor.
      ModuleNode m = getObjectAt(i);
      if (m == null)
         return defaultColor;
      
      if (selected.contains(m)) {
         return ChartColors.greenColor;
      }
      
      if (inherited.contains(m)) {
         return ChartColors.blueColor;
      }
      
      if (overridden.contains(m)) {
         return ChartColors.failColor;
      }
      
      if (derived.contains(m)) {
         return ChartColors.lightBlue;
      }
      
      if (pinned.contains(m)) {
         return ChartColors.warnColor;
      }

      return defaultColor;
   }
     
   private static final String title;
   static {
      // Key 98 is combined with this class's own mask inside unscramble.
      title = unscramble("", 98);
   }

   /** reverses the xor scrambling of a string constant */
   private static String unscramble(String text, int key) {
      int[] mask = { 96, 30, 54, 73, 23, 58, 124 };
      char[] chars = text.toCharArray();
      int i = 0;
      // The length guard lets zero-length input through without indexing the array.
      if (chars.length > 0) do {
         chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
         ++i;
      } while (i < chars.length);
      return new String(chars).intern();
   }
   

}
