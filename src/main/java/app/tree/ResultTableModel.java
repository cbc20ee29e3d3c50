package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class ResultTableModel extends AbstractTableModel implements ItemProvider {

   private final MergeResult rows;

   private final Record[] columns;

   private final int columnCount;

   private final Workspace context;

   private final Set<Item> selected = new HashSet<Item>();

   private int sortMode;

   // String table, filled by the static initializer.
   private static final String[] STRINGS;


   public ResultTableModel(Workspace context, MergeResult rows) {
      boolean checked = CandidateSolver.isChecked();
      this.context = context;
      this.rows = rows;
      List groups = context.getBuffers().getItems();
      int groupCount = groups.size();
      this.columnCount = 5 + groupCount;
      this.columns = new Record[this.columnCount];

      for(int i = 0; i < groupCount; ++i) {
         this.columns[5 + i] = (Record)groups.get(i);
         if(checked) {
            return;
         }
      }

      this.sortBy(-28);
   }

   void refresh() {
      this.selected.clear();
      this.sortBy(this.sortMode);
   }

   public List<Item> getItems() {
      return this.rows.getSelected();
   }

   public Class getColumnClass(int column) {
      return column == 0?Boolean.class:String.class;
   }

   public int getColumnCount() {
      return this.columnCount;
   }

   public String getColumnName(int column) {
      switch(column) {
      case 0:
         return "";
      case 1:
         return TextUtil.translate(STRINGS[3]);
      case 2:
         return TextUtil.translate(STRINGS[0]);
      case 3:
         return TextUtil.translate(STRINGS[2]);
      case 4:
         return TextUtil.translate(STRINGS[1]);
      default:
         return this.columns[column].getTitle();
      }
   }

   public int getRowCount() {
      return this.rows.getSelected().size();
   }

   Item itemAt(int row) {
      return (Item)this.rows.getSelected().get(row);
   }

   public Object getValueAt(int row, int column) {
      try {
         Item item = (Item)this.rows.getSelected().get(row);
         if(item == null) {
            return null;
         } else if(column == 0) {
            return Boolean.valueOf(this.selected.contains(item));
         } else {
            return item instanceof RiskAllocation?this.cellValue((RiskAllocation)item, column):this.cellValue(item, column);
         }
      } catch (Exception e) {
         ErrorLog.record(e, STRINGS[4], e.getMessage());
         return "";
      }
   }

   private Object cellValue(Item item, int column) {
      return column == 1?item.getModule().toString():(column == 2?String.valueOf(item.getDescriptor()):(column == 3?this.textOf(item.getAxis()):(this.context.isEditable()?item.getTier(this.columns[column]):item.getRate(this.columns[column]))));
   }

   private Object cellValue(RiskAllocation allocation, int column) {
      return column == 1?allocation.getModule().toString():(column == 2?allocation.describe():(column == 3?this.textOf(allocation.getAxis()):(this.context.isEditable()?allocation.getTier(this.columns[column]):allocation.getRate(this.columns[column]))));
   }

   void sortBy(int mode) {
      boolean unchecked = CandidateSolver.isUnchecked();
      switch(mode) {
      case -11:
      case 1:
         this.sortMode = 1;
         this.sortByIndex();
         if(unchecked) {
            break;
         }
      case -12:
      case 2:
         this.sortMode = 2;
         this.sortByRank();
         if(unchecked) {
            break;
         }
      case -15:
      case 3:
         this.sortMode = 3;
         this.sortByGroup();
         if(unchecked) {
            break;
         }
      case -19:
         this.sortMode = -1;
         this.sortByValue((Record)null);
         if(unchecked) {
            break;
         }
      case -21:
         this.sortMode = -1;
         this.sortByMetric((Record)null);
         if(unchecked) {
            break;
         }
      case -28:
      case 4:
         this.sortMode = 4;
         this.sortByColumn((Record)null);
         if(unchecked) {
            break;
         }
      default:
         this.sortMode = mode;
         this.sortByColumn(this.columns[mode]);
      }

      this.fireTableDataChanged();
   }

   private void sortByIndex() {
      List list = this.rows.getSelected();
      boolean checked = CandidateSolver.isChecked();
      int size = list.size();
      int[] keys = SortUtil.newIntArray(size);

      for(int i = 0; i < size; ++i) {
         keys[i] = ((Item)list.get(i)).getModule().getIndex();
         if(checked) {
            return;
         }
      }

      SortUtil.sortByInts(size, keys, list);
   }

   private void sortByRank() {
      boolean unchecked = CandidateSolver.isUnchecked();
      List list = this.rows.getSelected();
      int size = list.size();
      int[] keys = SortUtil.newIntArray(size);

      for(int i = 0; i < size; ++i) {
         Item item = (Item)list.get(i);
         if(!unchecked) {
            return;
         }

         if(item.getStatus() != null) {
            keys[i] = item.getStatus().getRank();
         }
      }

      SortUtil.sortByInts(size, keys, list);
   }

   private void sortByGroup() {
      boolean checked = CandidateSolver.isChecked();
      List list = this.rows.getSelected();
      int size = list.size();
      int[] keys = SortUtil.newIntArray(size);

      for(int i = 0; i < size; ++i) {
         Item item = (Item)list.get(i);
         if(checked) {
            return;
         }

         keys[i] = item.getKey() == null?-1:item.getKey().getIndex();
      }

      SortUtil.sortByInts(size, keys, list);
   }

   private void sortByValue(Record column) {
      boolean unchecked = CandidateSolver.isUnchecked();
      List list = this.rows.getSelected();
      int size = list.size();
      double[] values = SortUtil.newDoubleArray(size);
      int i = 0;

      while(i < size) {
         read: {
            try {
               values[i] = ((Item)list.get(i)).getMeasure(column).value();
            } catch (Exception e) {
               values[i] = 0.0D;
               break read;
            }

            if(!unchecked) {
               return;
            }
         }

         ++i;
         if(!unchecked) {
            break;
         }
      }

      SortUtil.sortByDoubles(size, values, list);
   }

   private void sortByMetric(Record column) {
      List list = this.rows.getSelected();
      int size = list.size();
      double[] values = SortUtil.newDoubleArray(size);
      boolean unchecked = CandidateSolver.isUnchecked();
      int i = 0;

      while(i < size) {
         read: {
            try {
               values[i] = ((Item)list.get(i)).getBaseMeasure(column).amount();
            } catch (Exception e) {
               values[i] = 0.0D;
               break read;
            }

            if(!unchecked) {
               return;
            }
         }

         ++i;
         if(!unchecked) {
            break;
         }
      }

      SortUtil.sortByDoubles(size, values, list);
   }

   private void sortByColumn(Record column) {
      boolean checked = CandidateSolver.isChecked();
      if(this.context.isEditable()) {
         this.sortByCount(column);
         if(!checked) {
            return;
         }
      }

      this.sortByWeight(column);
   }

   private void sortByCount(Record column) {
      boolean unchecked = CandidateSolver.isUnchecked();
      List list = this.rows.getSelected();
      int size = list.size();
      int[] keys = SortUtil.newIntArray(size);
      int i = 0;

      while(i < size) {
         read: {
            try {
               keys[i] = ((Item)list.get(i)).getTier(column).getLevel();
            } catch (Exception e) {
               keys[i] = 0;
               break read;
            }

            if(!unchecked) {
               return;
            }
         }

         ++i;
         if(!unchecked) {
            break;
         }
      }

      SortUtil.sortByIntsDesc(size, keys, list);
   }

   private void sortByWeight(Record column) {
      List list = this.rows.getSelected();
      int size = list.size();
      boolean unchecked = CandidateSolver.isUnchecked();
      double[] values = SortUtil.newDoubleArray(size);
      int i = 0;

      while(i < size) {
         read: {
            try {
               values[i] = ((Item)list.get(i)).getRate(column).amount();
            } catch (Exception e) {
               values[i] = 0.0D;
               break read;
            }

            if(!unchecked) {
               return;
            }
         }

         ++i;
         if(!unchecked) {
            break;
         }
      }

      SortUtil.sortByDoubles(size, values, list);
   }

   void exportTo(RowWriter writer) {
      boolean unchecked = CandidateSolver.isUnchecked();
      List list = this.rows.getSelected();
      int column = 1;

      while(true) {
         if(column < this.getColumnCount()) {
            writer.writeValue(this.getColumnName(column));
            ++column;
            if(!unchecked) {
               break;
            }

            continue;
         }

         writer.endRow();
         break;
      }

      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         Item item = (Item)iterator.next();
         writer.writeValue(item.getModule());
         writer.writeValue(item.getDescriptor());
         writer.writeValue(this.textOf(item.getAxis()));

         for(int index = 4; index < this.columnCount; ++index) {
            boolean editable = this.context.isEditable();
            if(!unchecked) {
               break;
            }

            if(editable) {
               writer.writeValue(item.getTier(this.columns[index]));
               if(!unchecked) {
                  writer.writeValue(item.getRate(this.columns[index]));
               }
            } else {
               writer.writeValue(item.getRate(this.columns[index]));
            }
         }

         writer.endRow();
         if(!unchecked) {
            return;
         }
      }

   }

   private String textOf(CatalogKey key) {
      return key == null?"":key.getPrefix();
   }

   public int getSortMode() {
      return this.sortMode;
   }

   public void selectAll() {
      boolean checked = CandidateSolver.isChecked();
      List list = this.rows.getSelected();
      int size = list.size();
      if(this.selected.size() < size) {
         this.selected.addAll(list);
         if(!checked) {
            return;
         }
      }

      this.selected.clear();
   }

   public void toggleSelection(int row) {
      boolean checked = CandidateSolver.isChecked();
      Item item = (Item)this.rows.getSelected().get(row);
      if(this.selected.contains(item)) {
         this.selected.remove(item);
         if(!checked) {
            return;
         }
      }

      this.selected.add(item);
   }

   public ArrayList<Item> filterBySelection(boolean selectedOnly) {
      boolean unchecked = CandidateSolver.isUnchecked();
      List list = this.rows.getSelected();
      ArrayList<Item> result = new ArrayList<Item>();
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         Item item = (Item)iterator.next();
         if(selectedOnly ^ !this.selected.contains(item)) {
            result.add(item);
         }

         if(!unchecked) {
            break;
         }
      }

      return result;
   }

   public boolean isSelected(int row) {
      Item item = (Item)this.rows.getSelected().get(row);
      return this.selected.contains(item);
   }

   public void setSelected(int row, boolean value) {
      boolean unchecked = CandidateSolver.isUnchecked();
      Item item = (Item)this.rows.getSelected().get(row);
      if(value) {
         this.selected.add(item);
         if(unchecked) {
            return;
         }
      }

      this.selected.remove(item);
   }

   public void deselect(int row) {
      Item item = (Item)this.rows.getSelected().get(row);
      this.selected.remove(item);
   }

   static {
      String[] decoded = new String[5];
      Arrays.fill(decoded, "");
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\u0006';
      int position = -1;

      decoding:
      while (encodedLength > 0) {
         int seed = 41;
         ++position;
         String chunk = encoded.substring(position, position + chunkLength);
         int pass = -1;

         while(true) {
            int mode = pass;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int offset = 0;
            int key = seed;
            // Short chunks are decoded before the end check, longer ones check first.
            boolean checkEnd = charCount > 1;

            while(true) {
               if(checkEnd) {
                  if(charCount <= offset) {
                     String value = new String(chars).intern();
                     switch(mode) {
                     case 0:
                        decoded[count++] = value;
                        if((position += chunkLength) < encodedLength) {
                           chunkLength = encoded.charAt(position);
                           break;
                        }

                        break decoding;
                     default:
                        decoded[count++] = value;
                        if((position += chunkLength) < encodedLength) {
                           chunkLength = encoded.charAt(position);
                           continue decoding;
                        }

                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0005';
                        position = -1;
                     }

                     seed = 124;
                     ++position;
                     chunk = encoded.substring(position, position + chunkLength);
                     pass = 0;
                     break;
                  }

                  checkEnd = false;
                  continue;
               }

               int index = offset;
               while(true) {
                  int mask;
                  switch(offset % 7) {
                  case 0:
                     mask = 38;
                     break;
                  case 1:
                     mask = 7;
                     break;
                  case 2:
                     mask = 34;
                     break;
                  case 3:
                     mask = 113;
                     break;
                  case 4:
                     mask = 65;
                     break;
                  case 5:
                     mask = 109;
                     break;
                  default:
                     mask = 39;
                  }

                  chars[index] = (char)(chars[index] ^ (key ^ mask));
                  ++offset;
                  if(key != 0) {
                     checkEnd = true;
                     break;
                  }

                  index = key;
               }
            }
         }
      }
      STRINGS = decoded;
   }

}
