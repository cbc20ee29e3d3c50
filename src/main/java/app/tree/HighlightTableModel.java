/*
 * Backs a table whose rows are the JTree's currently displayed rows: column 0 holds each row's
 * tree value and every further column holds one enabled Adjustment from the workspace stats, read
 * and written through ModuleNode position values. setSelection expands a set of chosen nodes into
 * four related-node sets, and rowColor tests them in a fixed priority to color each row. export
 * writes a header row and then one CSV row per displayed row, taking stored position values or
 * computed quantities depending on the flat flag. Rows are resolved through the tree on every
 * call, so a row index means whatever the tree shows at that moment.
 */
package app.tree;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

class HighlightTableModel extends AbstractTableModel {
   
   /**
    * Filled in step with columnNames by the constructor, so index i in one list matches index i in
    * the other; slot 0 is always Adjustment.NONE.
    */
   private final List<Adjustment> columns = new ArrayList<Adjustment>();
   private final List<String> columnNames = new ArrayList<String>();
   private final Workspace session;
   private final JTree tree;
   /**
    * Read only by exportRow: true (the default) exports each node's stored position value, false
    * exports getQuantityAtPosition instead.
    */
   private boolean flat = true;
   
   /** nodes 'selected' for highlights */
   private final Set<ModuleNode> selected = new HashSet<ModuleNode>();
   
   /** dependents of the selected nodes */
   private final Set<ModuleNode> derived = new HashSet<ModuleNode>();
   
   /** nodes linking into the selected nodes */
   private final Set<ModuleNode> inherited = new HashSet<ModuleNode>();
   
   /** nodes the selected nodes link to */
   private final Set<ModuleNode> overridden = new HashSet<ModuleNode>();
   
   /** upstream nodes of the selected nodes */
   private final Set<ModuleNode> pinned = new HashSet<ModuleNode>();
   
   HighlightTableModel(Workspace session, JTree tree) {
      this.session = session;
      this.tree = tree;
      ValueList stats = session.getStats();
      columns.add(Adjustment.NONE);
      columnNames.add(TextUtil.localize(labels[2]));
      // Only enabled adjustments become columns, so a column index need not equal the adjustment's
      // position in stats.getItems().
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

   Object getRowObject(int row) {
      // getPathForRow gives null for a row outside the displayed range; such a row has no object.
      TreePath path = tree.getPathForRow(row);
      if (path == null)
         return null;
      // Assumes every tree node is a TreeItem; any other node type throws ClassCastException here.
      TreeItem nd = (TreeItem)path.getLastPathComponent();
      return nd.getValue();
   }
   
   ModuleNode getObjectAt(int row) {
      Object o = getRowObject(row);
      if (o instanceof ModuleNode)
         return (ModuleNode) o;
      return null;
   }
   
   Adjustment getColumnAt(int col) {
      try {
         // Column 0 maps to Adjustment.NONE, not null; only an out-of-range index is caught and
         // turned into null.
         return columns.get(col);
      } catch(Exception ex) {
         return null;
      }
   }
   
   public boolean isFlat() {
      return flat;
   }
   
   public void clearFlat() {
      flat = false;
   }
   
   public void setFlat() {
      flat = true;
   }
   
   @Override
   public Class getColumnClass(int column) {
      // JTable picks renderers and editors by this class, so column 0 is typed apart from the
      // Quantity value columns.
      if (column == 0)
         return JTree.class;
      return Quantity.class;
   }

   /* (non-Javadoc)
    * @see javax.swing.table.TableModel#getValueAt(int, int)
    */
   public Object getValueAt(int row, int col) {
      Object o = getRowObject(row);
      
      try {
         Adjustment a = getColumnAt(col);
         // Reached only for an out-of-range column, because column 0 yields Adjustment.NONE;
         // ModuleNode rows in column 0 therefore return their NONE position value.
         if (a == null)
            return o;
         
         // Rows such as Bookmark, or rows with no path, have no value in adjustment columns.
         if (!(o instanceof ModuleNode))
            return null;
         ModuleNode n = (ModuleNode)o;
         return n.getPositionValue(a);
      } catch(Exception ex) {
         // Any failure is logged with labels[0] and the row object, and the cell shows as empty.
         ErrorLog.record(ex, labels[0], null, o);
      }
      return null;
   }

   @Override
   public void setValueAt(Object value, int rowIndex, int columnIndex) {
      if  (value instanceof ValueHolder) {
         value =  ((ValueHolder)value).value;
      }
      ModuleNode n = getObjectAt(rowIndex);
      // Nodes that have a children list are never edited; only nodes without one hold position
      // values.
      if (n == null || n.hasChildrenList())
         return;
      Adjustment a = getColumnAt(columnIndex);
      if (a == null)
         return;
      
      if (value == null) {
         n.clearPosition(a);
         fireTableDataChanged();
         return;
      }
      
      // Values of any other type are ignored and no change event fires.
      if (value instanceof Slot) {
         n.setPositionValue(a, (Slot)value);
         fireTableDataChanged();
      }
   }
   
   void export(PrintWriter writer) {
      CsvWriter csv = new CsvWriter(writer, session);
      // The header starts with one extra cell, so header cells line up with rows that start with a
      // blank: blank under this label, node name under column 0's name, values under each
      // adjustment.
      csv.writeString(TextUtil.localize(labels[1]));


      for (String s: columnNames) {
         csv.writeString(s);
      }
      csv.endRow();
      int rowCount = tree.getRowCount();
      for (int row = 0; row < rowCount; ++row) {
         exportRow(row, csv);
      }
   }

   private void exportRow(int row, CsvWriter csv) {
      TreePath path = tree.getPathForRow(row);
      if (path == null)
         return;
      TreeItem nd = (TreeItem)path.getLastPathComponent();
      
      Object o = nd.getValue();
      // Path depth is passed to writePadded as level - 3; a node at path depth 3 gets 0, one at
      // depth 5 gets 2.
      int level = path.getPathCount();
      if (o instanceof Bookmark) {
         csv.writeString(o.toString());
         csv.endRow();
         return;
      }
      if (o instanceof ModuleNode) {
         csv.writeBlank();
         ModuleNode n = (ModuleNode)o;
         csv.writePadded(level - 3, n.toString());
         if (n.hasChildrenList()) { // there are no attributes
            csv.endRow();
            return;
         }
         
         // Starts at 1 to skip Adjustment.NONE, whose cell is the node name written above.
         for (int i = 1; i < columns.size(); ++i) {

            Adjustment a = columns.get(i);
       
            Quantity q = null;
            if (isFlat()) {
               Slot s = n.getPositionValue(a);
               // A missing slot exports as zero, so each ModuleNode row has the same number of
               // cells.
               q = s == null ? Quantity.zero() : s.pickMagnitude();
            }
            else {
               q = n.getQuantityAtPosition(a);
               q = q == null ? Quantity.zero() : q;
            }
           
            csv.writeValue(q);
         }
         csv.endRow();
         return;
      }
   }
   
   void setSelection(Set<ModuleNode> mn) {
      // Copies the caller's set and rebuilds all four related sets from scratch, so nothing from
      // an earlier selection survives; the change event then lets the table repaint row colors.
      selected.clear();
      selected.addAll(mn);
      derived.clear();
      inherited.clear();
      overridden.clear();
      pinned.clear();
      for  (ModuleNode m : selected) {
         derived.addAll(m.getDependents());
         // Only the keys of the link maps are kept.
         inherited.addAll(m.getIncomingLinks().keySet());
         overridden.addAll(m.getOutgoingLinks().keySet());
         pinned.addAll(m.getUpstream());
      }
      fireTableDataChanged();
   }
   
   
   /**
    * The first matching set wins, in order selected, inherited, overridden, derived, pinned: a
    * node both linking into the selection and depending on it is colored blue, not light blue.
    */
   public Color rowColor(int row, Color defaultColor) {
      ModuleNode m = getObjectAt(row);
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
   
   private static final String labels[];
   static {
      // Pre-filled so that slots unpack does not reach are non-null.
      String[] decoded = new String[3];
      Arrays.fill(decoded, "");
      unpack("", 10, 105, decoded);
      labels = decoded;
   }

   /** splits a packed string into length-prefixed parts and unscrambles each of them */
   private static void unpack(String packed, int firstLength, int key, String[] out) {
      // The first part has length firstLength; after each part, the next char holds the length of
      // the following part, so with firstLength 10 part 0 is chars 0..9, char 10 holds length L,
      // and part 1 is chars 11..10+L. An empty packed string leaves out untouched.
      int count = 0;
      int length = firstLength;
      int pos = 0;
      while (packed.length() > 0) {
         out[count++] = unscramble(packed.substring(pos, pos + length), key);
         pos += length;
         if (pos >= packed.length())
            return;
         length = packed.charAt(pos);
         ++pos;
      }
   }

   /** reverses the xor scrambling of a string constant */
   private static String unscramble(String text, int key) {
      int[] mask = { 103, 3, 117, 79, 45, 13, 124 };
      char[] chars = text.toCharArray();
      int i = 0;
      do {
         // Each char is xored with key ^ mask[i % 7]; since xor undoes itself, applying the same
         // key and mask again restores the input.
         chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
         ++i;
      } while (i < chars.length);
      return new String(chars).intern();
   }
   
}
