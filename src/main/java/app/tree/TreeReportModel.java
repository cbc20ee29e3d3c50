/*
 * Shows a tree of ValueTreeNode rows as a table whose columns after the first are the enabled
 * Adjustments, with cell values taken from the owning MatrixCells according to each node's kind
 * code. Reads switch on the kind: kinds 2 and 6 read a module's slot, kind 5 a group value, kind 1
 * the header value, and the others stay blank. Edits need an active workspace, enterprise mode,
 * and a row and column past 0, and setValueAt writes only kind-2 rows. export writes the column
 * names and then levelCount cells per displayed row, indenting column 0 by a depth taken from the
 * node kind.
 */
package app.tree;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/** models a diaplay of a full report  */
class TreeReportModel extends AbstractTableModel {
   
   private List<Adjustment> columns = new ArrayList<Adjustment>();
   private List<String> columnNames = new ArrayList<String>();
   
   private final Workspace session;   
   private final MatrixCells owner;   
   /**
    * Cells written per exported row: one for the tree column plus one per stats entry, counted
    * whether enabled or not.
    */
   private final int levelCount;
   private JTree tree;
   
   TreeReportModel(MatrixCells owner,  JTree tree) {
      this.owner = owner;
      this.session = owner.getWorkspace();
      this.tree = tree;
      levelCount =  1 + session.getStats().size();
      
      ValueList stats = session.getStats();
      columns.add(Adjustment.NONE);
      // Column 0's header is labels[3] used as a format with two localized labels.
      columnNames.add(String.format(labels[3], 
            TextUtil.localize(labels[0]), 
            TextUtil.localize(labels[1])));
      for (Adjustment a : stats.getItems()) {
         if (a.isEnabled()) {
            columns.add(a);
            columnNames.add(a.getLabel());
         }
      }
   }

   public int getColumnCount() {
      return columnNames.size();
   }

   public String getColumnName(int column) {
      return columnNames.get(column);
   }

   public int getRowCount() {
      return tree.getRowCount();
   }

   ValueTreeNode getRowNode(int row) {
      TreePath path = tree.getPathForRow(row);
      if (path == null)
         return null;
      // Assumes every tree node is a ValueTreeNode.
      return(ValueTreeNode)path.getLastPathComponent();
   }

   public Class getColumnClass(int column) {
      if (column == 0)
         return JTree.class;
      return Quantity.class;
   }

   public boolean isCellEditable(int row, int column) {
      if (!Workspace.isActive(session))
         return false;
      // Row 0 and column 0 are never editable.
      return Main.isEnterprise() && row > 0 && column > 0;
   }

   
   public Object getValueAt(int row, int col) {
      ValueTreeNode node = getRowNode(row);
      Adjustment a = getColumnAt(col);
      
      try {
         // Column 0 and out-of-range columns show the node's primary value; a row without a path
         // gives a null node, whose exception is logged below.
         if (a == null)
            return node.getPrimaryValue();
         
         // Kind codes with no case fall through to the final null.
         switch(node.getKind()) {
         
         case 2:
            return objectCellValue((ModuleNode) node.getPrimaryValue(), a);
               
         case 0:
            return null;
         
         case 5:
            return matrixCellValue((NodeGroup) node.getPrimaryValue(), a);
            
         case 3:
            return null;
            
         case 4:
            return null;
            
         case 6:
            return objectCellValue((ModuleNode) node.getPrimaryValue(), a);
            
         case 1:
            return headerCellValue(a);
                        
         }
      } catch(Exception ex) {
         ErrorLog.record(ex, labels[2], null, node, a);
      }
      return null;
   }
   
   /** returns cell contents, either special or nominal (defaulting to 0) */
   private Quantity objectCellValue(ModuleNode n, Adjustment a) {
      // A module holding the registry's none entry shows a special quantity in place of its slot
      // value.
      if (owner.hasEntry(n, NameRegistry.getNoneEntry()))
         return Quantity.createSpecial();
      Slot s = owner.getSlot(n, a);
      // A missing slot or magnitude reads as zero, never null.
      if (s == null)
         return Quantity.zero();
      Quantity q = s.pickMagnitude();
      if  (q == null)
         return Quantity.zero();
      return q;
   }
   
  
   private Quantity matrixCellValue(NodeGroup imx, Adjustment a) {
      return owner.getGroupValue(imx, a);
   }
   
   private Quantity headerCellValue(Adjustment a) {
      return owner.getHeaderValue(a);
   }

   public void setValueAt(Object value, int rowIndex, int columnIndex) {
      if (value != null && value instanceof ValueHolder) {
         value = ((ValueHolder)value).value;
      }
      Adjustment a = getColumnAt(columnIndex);
      
      if  (a == null) 
         return;
     
      ValueTreeNode node = getRowNode(rowIndex);
      // Only kind 2 is written, so kind-6 rows show module values but ignore edits.
      if (node.getKind() != 2)
         return;
      
      // Read through getUserObject, while getValueAt reads getPrimaryValue.
      ModuleNode n = (ModuleNode) node.getUserObject();
      if (n == null)
         return;
      
      if (value == null) {
         owner.clearSlot(n, a);
         fireTableDataChanged();
         return;
      }
         
      if (value instanceof Quantity) {
         Quantity q = (Quantity) value;
         Slot s = new Slot(session, q, null, null);
         owner.setSlot(n, a, s);
         fireTableDataChanged();
      }
   }
   
   Adjustment getColumnAt(int col) {
      try {
         // Makes column 0 yield null, which getValueAt treats as the tree column, so
         // Adjustment.NONE at index 0 is never returned.
         if (col <= 0)  // first column shows the tree node
            return null;
         return columns.get(col);
      } catch(Exception ex) {
         return null;
      }
   }
   
   public ModuleNode getObjectAt(int row) {
      try {
         return (ModuleNode) getRowNode(row).getPrimaryValue();
      } catch(Exception ex) {
         return null;
      }
   }
   
   /** exports full report content to a writer */
   void export(PrintWriter writer) {
      CsvWriter csv = new CsvWriter(writer, session);
 
      //headers
      for (String  s: columnNames) {
         csv.writeString(s);
      }
      csv.endRow();
      
      int rowCount = tree.getRowCount();
      for (int row  = 0; row < rowCount; ++row) {
         exportRow(csv, row);
      }      
   }

   // exports one row, cell by cell
   private void exportRow(CsvWriter csv, int row) {
      for (int col = 0; col < levelCount; ++col) {
         exportCell(csv, row, col);;
      }
      csv.endRow();
   }
   
   /** exports one cell */
   private void exportCell(CsvWriter csv, int row, int col) {
      // The kind matters only for column 0, where it becomes the indent argument.
      int kind = 0;
      if (col == 0) {
         kind = getCellKind(row);
      }
      Object v = getValueAt(row, col);
      if (v == null) {
         csv.writeBlank();
         return;
      }
      if (col == 0) {
         csv.writePadded(kind, v.toString());
         return;
      }
      csv.writeValue(v);
   }

   /**
    * Kinds 2 and 5 give indent 1, kinds 3 and 6 give 2, and any other kind gives 0; a group row
    * (kind 5) is thus written at indent 1.
    */
   private int getCellKind(int row) {
      ValueTreeNode node = getRowNode(row);
      int code = node.getKind();
      switch (code) {
      case 2: 
      case 5:
         return 1;
      case 3:
      case 6:
         return 2;
      }
      return 0;
   }

   private static final String labels[];
   static {
      String[] decoded = new String[4];
      Arrays.fill(decoded, "");
      // The first call fills from index 0 and returns the next free index, and the second call
      // continues there, so both packed sources fill one array in order.
      int count = unpack("", 5, 101, decoded, 0);
      unpack("", 14, 127, decoded, count);
      labels = decoded;
   }

   /** splits a packed string into length-prefixed parts and unscrambles each of them */
   private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
      // count is the first index to fill and is returned as the next free index.
      int length = firstLength;
      int pos = 0;
      while (packed.length() > 0) {
         out[count++] = unscramble(packed.substring(pos, pos + length), key);
         pos += length;
         if (pos >= packed.length())
            return count;
         length = packed.charAt(pos);
         ++pos;
      }
      return count;
   }

   /** reverses the xor scrambling of a string constant */
   private static String unscramble(String text, int key) {
      int[] mask = { 40, 75, 10, 124, 58, 50, 83 };
      char[] chars = text.toCharArray();
      int i = 0;
      do {
         // Each char is xored with key ^ mask[i % 7], using this class's own mask.
         chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
         ++i;
      } while (i < chars.length);
      return new String(chars).intern();
   }
}
