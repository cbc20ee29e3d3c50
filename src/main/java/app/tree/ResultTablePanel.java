/*
 * Table panel hosted by a ReportDialog: it builds a TreeTableModel from the dialog's side table,
 * workspace and selection set, sets per-column widths and renderers, and forwards result callbacks
 * to the dialog. The selection set is the same object the dialog returns and the table model
 * receives, so all three see one set of selections. showDetails turns that selection into a list
 * of the workspace printer's candidate Items and opens DetailsDialog, or shows a fault dialog when
 * nothing is selected or nothing matches. All captions and messages come from stringTable, filled
 * once in the static initializer.
 */
package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ResultTablePanel
extends JPanel
implements Callback {
   private final RowSelectionRenderer sideTable;
   private final ReportDialog owner;
   private Set selection;
   private final CandidateSolver rows;
   private final JTable table;
   private final TreeTableModel tableModel;
   private static final String[] stringTable;

   ResultTablePanel(ReportDialog reportView, Record tableModel, TableCellRenderer cellRenderer) {
      super(new BorderLayout());
      this.sideTable = reportView.getSideTable();
      // The dialog's own set is kept, not a copy, so selections made in the dialog are seen here
      // and in the table model.
      this.selection = reportView.getSelection();
      this.owner = reportView;
      Workspace workspaceModel = reportView.getWorkspace();
      this.rows = workspaceModel.getPrinter();
      this.tableModel = new TreeTableModel(this.sideTable, workspaceModel, tableModel, this.selection);
      this.table = new JTable(this.tableModel);
      int mode = MainWindow.getMode();
      TableColumnModel tableColumnModel = this.table.getColumnModel();
      int n = tableColumnModel.getColumnCount();
      int n2 = Metrics.getRowHeight();
      // The table and the side table get the same row height, so their rows are the same size.
      this.table.setRowHeight(n2);
      this.sideTable.setRowHeight(n2);
      this.table.setGridColor(Color.LIGHT_GRAY);
      this.table.addMouseListener(new TableRowMouseHandler2(this, null));
      // The header gets the model's columnLabels; reordering is turned off, so view columns stay
      // in model order.
      JTableHeader tableHeader = new ColumnTooltipHeader(tableColumnModel, this.tableModel.columnLabels);
      tableHeader.setReorderingAllowed(false);
      tableHeader.addMouseListener(new HeaderClickListener(this, tableColumnModel));
      this.table.setTableHeader(tableHeader);
      // One EmptyCellRenderer instance is shared as the header renderer of every column.
      Object object = new EmptyCellRenderer();
      int n3 = 0;
      while (n3 < n) {
         tableColumnModel.getColumn(n3).setHeaderRenderer((TableCellRenderer)object);
         ++n3;
         if (mode == 0) break;
      }
      // One TextCellRenderer instance is shared by columns 3 and 4, and by column 5 when the
      // workspace is not in secondary mode.
      object = new TextCellRenderer();
      n3 = 0;
      while (n3 < n) {
         TableColumn tableColumn = tableColumnModel.getColumn(n3);
         int n4 = this.table.convertColumnIndexToModel(n3);
         if (mode == 0) return;
         // The switch uses the model index: column 0 is fixed at 40, column 1 prefers 400 with the
         // caller's renderer, column 2 uses ResultCellRenderer, columns 3 to 5 prefer 50, and any
         // other index keeps its defaults.
         switch (n4) {
            case 0: {
               tableColumn.setMaxWidth(40);
               tableColumn.setPreferredWidth(40);
               break;
            }
            case 1: {
               tableColumn.setPreferredWidth(400);
               tableColumn.setCellRenderer(cellRenderer);
               break;
            }
            case 2: {
               tableColumn.setPreferredWidth(50);
               tableColumn.setCellRenderer(new ResultCellRenderer(workspaceModel));
               break;
            }
            case 3: 
            case 4: {
               tableColumn.setPreferredWidth(50);
               tableColumn.setCellRenderer((TableCellRenderer)object);
               break;
            }
            case 5: {
               tableColumn.setPreferredWidth(50);
               if (workspaceModel.isSecondaryMode()) {
                  tableColumn.setCellRenderer(new StyleCellRenderer(this.sideTable));
               } else {
                  tableColumn.setCellRenderer((TableCellRenderer)object);
               }
               break;
            }
            default: {
               break;
            }
         }
         ++n3;
         if (mode == 0) break;
      }
      JScrollPane jScrollPane = new JScrollPane(this.table);
      // stringTable[0] is turned by TextUtil.place into the BorderLayout constraint for the scroll
      // pane.
      this.add(jScrollPane, TextUtil.place(stringTable[0]));
   }

   /**
    * Selection entries that are not TreeItem5, or whose getCell throws, give null, so callers
    * treat them as having no cell.
    */
   private FlagSnapshot unwrapItem(Object object) {
      try {
         return ((TreeItem5)object).getCell();
      }
      catch (Exception exception) {
         return null;
      }
   }

   /**
    * Code 0 reloads every row through fireTableDataChanged before the owner is told; every other
    * code is only forwarded, and the owner is notified in both cases.
    */
   @Override
   public void onResult(int n) {
      if (n == 0) {
         this.tableModel.fireTableDataChanged();
      }
      this.owner.onChanged(n);
   }

   /**
    * Exceptions from the table model's export reach the caller unchanged.
    */
   void exportData(String string, File file) throws FileNotFoundException, UnsupportedEncodingException {
      this.tableModel.export(string, file);
   }

   void refresh() {
      this.tableModel.fireTableDataChanged();
   }

   /**
    * An empty selection shows a fault dialog, with stringTable[2] as caption and stringTable[1] as
    * message, and stops before any lookup.
    */
   public void showDetails() {
      int mode = MainWindow.getMode();
      if (this.selection.isEmpty()) {
         String string = stringTable[2];
         String caption = TextUtil.localize(string);
         string = stringTable[1];
         String string2 = TextUtil.localize(string);
         DialogReporter.reportFault(this, caption, string2);
         return;
      }
      ArrayList<Item> list = new ArrayList<Item>();
      Iterator iterator = this.selection.iterator();
      boolean check;
      while (true) {
         // A ModuleNode entry collects every candidate of that module; any other entry collects
         // candidates matching its cell, and entries with no cell add nothing.
         if (iterator.hasNext()) {
            Object my = iterator.next();
            check = my instanceof ModuleNode;
            if (mode == 0) break;
            if (check) {
               this.collectForKind(list, (ModuleNode)my);
            } else if (this.unwrapItem(my) != null) {
               // unwrapItem runs a second time here, so the cell passed on comes from a fresh
               // getCell call.
               this.collectForItem(list, this.unwrapItem(my));
            }
            continue;
         }
         // After the loop, check is reused to hold whether no candidate was collected.
         check = list.isEmpty();
         break;
      }
      // A non-empty selection that matches no candidate gets its own fault dialog, with
      // stringTable[5] as caption and stringTable[4] as message.
      if (check) {
         String string = stringTable[5];
         String caption = TextUtil.localize(string);
         string = stringTable[4];
         String string3 = TextUtil.localize(string);
         DialogReporter.reportFault(this, caption, string3);
         return;
      }
      // stringTable[3] is passed to DetailsDialog without localization, unlike the fault texts.
      String string = stringTable[3];
      DetailsDialog.show(this.owner.getWorkspace(), list, null, this, string, this.getGraphicsConfiguration());
   }

   /**
    * Candidates are taken in getCandidates order; the module is compared with ==, and candidates
    * with no descriptor are skipped. A module and one of its items selected together can add the
    * same Item twice, since the list is not deduplicated.
    */
   private void collectForKind(List<Item> list, ModuleNode moduleNode) {
      boolean bl = MainWindow.getModeCode() != 0;
      Item[] itemArray = this.rows.getCandidates();
      int n = itemArray.length;
      int n2 = 0;
      while (n2 < n) {
         Item item = itemArray[n2];
         if (item.getModule() == moduleNode && item.getDescriptor() != null) {
            list.add(item);
         }
         ++n2;
         if (bl) break;
      }
   }

   /**
    * A candidate matches when its module is the cell's owner and its key equals the cell's key,
    * both compared with ==, not equals.
    */
   private void collectForItem(List<Item> list, FlagSnapshot cell) {
      boolean bl = MainWindow.getModeCode() != 0;
      Item[] itemArray = this.rows.getCandidates();
      int n = itemArray.length;
      int n2 = 0;
      while (n2 < n) {
         Item item = itemArray[n2];
         if (item.getModule() == cell.getOwner() && item.getKey() == cell.getKey()) {
            list.add(item);
         }
         ++n2;
         if (bl) break;
      }
   }

   static Set selectionOf(ResultTablePanel resultTablePanel) {
      return resultTablePanel.selection;
   }

   static TreeTableModel tableModelOf(ResultTablePanel resultTablePanel) {
      return resultTablePanel.tableModel;
   }

   static JTable tableOf(ResultTablePanel resultTablePanel) {
      return resultTablePanel.table;
   }

   static ReportDialog ownerOf(ResultTablePanel resultTablePanel) {
      return resultTablePanel.owner;
   }

   static RowSelectionRenderer sideTableOf(ResultTablePanel resultTablePanel) {
      return resultTablePanel.sideTable;
   }

   static {
      // Decodes the string table.
      String[] stringArray = new String[6];
      // Every slot starts as the empty string, so a slot that is never assigned reads as "" rather
      // than null.
      Arrays.fill(stringArray, "");
      int n = 0;
      String string = "";
      int n2 = string.length();
      int n3 = 6;
      int n4 = -1;
      block4 : while (n2 > 0) {
         int key = 8;
         ++n4;
         String string3 = string.substring(n4, n4 + n3);
         int n6 = -1;
         while (true) {
            int n7 = n6;
            char[] cArray = string3.toCharArray();
            int n9 = cArray.length;
            int n10 = 0;
            boolean bl = n9 > 1;
            while (true) {
               if (bl) {
                  if (n9 <= n10) {
                     String string2 = new String(cArray).intern();
                     switch (n7) {
                        case 0: {
                           stringArray[n++] = string2;
                           if ((n4 += n3) < n2) {
                              n3 = string.charAt(n4);
                              break;
                           }
                           break block4;
                        }
                        default: {
                           stringArray[n++] = string2;
                           if ((n4 += n3) < n2) {
                              n3 = string.charAt(n4);
                              continue block4;
                           }
                           string = "";
                           n2 = string.length();
                           n3 = 12;
                           n4 = -1;
                           break;
                        }
                     }
                     key = 54;
                     ++n4;
                     string3 = string.substring(n4, n4 + n3);
                     n6 = 0;
                     break;
                  }
                  bl = false;
                  continue;
               }
               int n11;
               switch (n10 % 7) {
                  case 0: {
                     n11 = 61;
                     break;
                  }
                  case 1: {
                     n11 = 117;
                     break;
                  }
                  case 2: {
                     n11 = 115;
                     break;
                  }
                  case 3: {
                     n11 = 113;
                     break;
                  }
                  case 4: {
                     n11 = 59;
                     break;
                  }
                  case 5: {
                     n11 = 71;
                     break;
                  }
                  default: {
                     n11 = 82;
                  }
               }
               // Each character is XORed with the current key combined with a value picked by its
               // position modulo 7; the key switches from 8 to 54 when the second source string is
               // read.
               cArray[n10] = (char)(cArray[n10] ^ (key ^ n11));
               ++n10;
               bl = true;
            }
         }
      }
      // The table is published only after every slot is filled, so constructors and showDetails
      // can index slots 0 to 5 safely.
      stringTable = stringArray;
   }
}
