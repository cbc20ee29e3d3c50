/*
 * Collects cells written through the RowWriter calls into in-memory rows and prints them all to
 * the PrintWriter when close is called. Each write method appends one cell object to the current
 * row, endRow moves that row into the list, and close finds the widest row, prints a header with
 * that width and the row count, then one record per cell chosen by the cell's type. Fixed output
 * text comes from a string table built in the static block.
 */
package app.tree;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ReportWriter6 implements RowWriter {
   private final Workspace options;
   private List<Object> currentRow = new ArrayList<>();
   private final List<List<Object>> rows = new ArrayList<>();
   private final PrintWriter out;
   private final StringBuilder buffer;
   private Locale locale;
   private boolean flagged = false;
   /**
    * Twenty strings built at class load and read by index throughout.
    */
   private static final String[] strings;

   public ReportWriter6(PrintWriter out, Workspace options) {
      this.out = out;
      this.options = options;
      this.buffer = new StringBuilder();

      try {
         // A setting of the form language_country, e.g. en_US, gives Locale("en", "US"); with no
         // underscore indexOf returns -1, substring throws, and the catch falls back to
         // Localizer.getLocale(), as it does for any other exception.
         String localeSpec = TextUtil.getSetting(strings[17]);
         int separator = localeSpec.indexOf(95);
         this.locale = new Locale(localeSpec.substring(0, separator), localeSpec.substring(separator + 1));
      } catch (Exception ex) {
         this.locale = Localizer.getLocale();
      }

      DebugLog.logPair(strings[8], this.locale);
   }

   @Override
   public RowWriter writeBlank() {
      this.currentRow.add("");
      return this;
   }

   @Override
   public RowWriter writeInt(int i) {
      this.currentRow.add(i);
      return this;
   }

   @Override
   public RowWriter writeDouble(double d) {
      int mode = RuntimeFlags.loopFlag();
      // With a nonzero loopFlag a zero is stored only as Integer 0, so close prints it as 0 rather
      // than 0.0.
      if (d == 0.0) {
         this.currentRow.add(0);
         if (mode != 0) {
            return this;
         }
      }

      this.currentRow.add(d);
      return this;
   }

   @Override
   public RowWriter writeString(String s) {
      this.currentRow.add(s);
      return this;
   }

   @Override
   public RowWriter writePadded(int pad, String content) {
      int mode = RuntimeFlags.loopFlag();
      // The buffer is shared by every call, so it is cleared first; with a nonzero loopFlag the
      // cell becomes a quoted string of pad copies of one table string followed by the escaped
      // content.
      this.buffer.setLength(0);
      this.buffer.append('"');
      int count = 0;

      while (count < pad) {
         this.buffer.append(strings[11]);
         ++count;
         if (mode == 0) {
            return this;
         }

         if (mode == 0) {
            break;
         }
      }

      if (content != null && !content.isEmpty()) {
         this.appendEscaped(content);
      }

      this.buffer.append('"');
      this.currentRow.add(this.buffer.toString());
      return this;
   }

   @Override
   public RowWriter writeValue(Object value) {
      // Null becomes an empty cell; Quantity values go in as text when the workspace is editable
      // and as a double otherwise; every other value goes in through toString.
      if (value == null) {
         return this.writeString("");
      } else if (value instanceof String) {
         return this.writeString((String) value);
      } else if (value instanceof Quantity) {
         Quantity q = (Quantity) value;
         if (this.options.isEditable()) {
            return this.writeString(q.toString());
         } else {
            return this.writeDouble(q.getDoubleValue());
         }
      } else {
         return value instanceof Fee ? this.writeString(((CashFlow) value).toString()) : this.writeString(value.toString());
      }
   }

   @Override
   public RowWriter beginQuote() {
      return this;
   }

   @Override
   public RowWriter writeRaw(String msg) {
      return this;
   }

   @Override
   public RowWriter endQuote() {
      return this;
   }

   @Override
   public void endRow() {
      // A fresh list replaces the stored one so later writes cannot change it; cells written after
      // the last endRow are never added and so never printed by close.
      this.rows.add(this.currentRow);
      this.currentRow = new ArrayList<>();
   }

   @Override
   public void close() {
      // With a nonzero loopFlag the first pass leaves maxColumns as the largest row size, e.g.
      // rows of 2 and 3 cells give 3, printed in the header before the row count.
      int maxColumns = 0;
      int mode = RuntimeFlags.loopFlag();
      Iterator<List<Object>> rowIterator = this.rows.iterator();

      while (true) {
         if (rowIterator.hasNext()) {
            maxColumns = Math.max(maxColumns, rowIterator.next().size());
            if (mode == 0) {
               break;
            }

            continue;
         }

         this.out.println(strings[7]);
         this.out.println(strings[0]);
         this.out.println(strings[3]);
         this.out.println(strings[1]);
         this.out.println(strings[12] + maxColumns);
         this.out.println("");
         this.out.println(strings[5]);
         this.out.println(strings[2] + this.rows.size());
         this.out.println("");
         this.out.println(strings[14]);
         this.out.println(strings[15]);
         this.out.println("");
         break;
      }

      for (List<Object> row : this.rows) {
         this.out.println(strings[13]);
         this.out.println(strings[18]);
         if (mode == 0) {
            return;
         }

         // Each cell prints a type line and then its value: strings as they are, already quoted
         // when they come from writePadded, and numbers after the same prefix the header uses for
         // the row count.
         for (Object cell : row) {
            if (cell instanceof String) {
               this.out.println(strings[10]);
               this.out.println("" + cell.toString() + "");
            }

            if (cell instanceof Number) {
               Number n = (Number) cell;
               this.out.println(strings[2] + n);
               this.out.println("");
            }

            if (cell instanceof Boolean) {
               boolean b = (Boolean) cell;
               this.out.println(strings[19]);
               this.out.println(b ? strings[4] : strings[16]);
            }

            if (mode == 0) {
               break;
            }
         }

         if (mode == 0) {
            break;
         }
      }

      // Two closing lines from the table end the output after the last row.
      this.out.println(strings[9]);
      this.out.println(strings[6]);
   }

   private void appendEscaped(String input) {
      int mode = RuntimeFlags.loopFlag();
      if (input == null) {
         return;
      }

      if (input.isEmpty()) {
         return;
      }

      // Fast path: input with no double quote is appended unchanged.
      if (input.indexOf(34) < 0) {
         this.buffer.append(input);
         return;
      }

      char[] chars = input.toCharArray();
      int length = chars.length;
      int index = 0;

      // Example: a"b becomes a""b; every other character is copied as it is.
      while (index < length) {
         char ch = chars[index];
         if (ch == '"') {
            // quotes are escaped by doubling them
            this.buffer.append('"').append('"');
            if (mode == 0) {
               this.buffer.append(ch);
            }
         } else {
            this.buffer.append(ch);
         }

         ++index;
         if (mode == 0) {
            break;
         }
      }
   }

   /**
    * Exposes the same PrintWriter that close writes to.
    */
   public Writer getWriter() {
      return this.out;
   }

   static {
      // Decodes the string table from two encoded parts.
      String[] decoded = new String[20];
      // Slots stay non-null even if the data yields fewer than twenty strings.
      Arrays.fill(decoded, "");
      int count = 0;
      String data = "";
      int dataLength = data.length();
      // Each data string holds parts back to back: the first is 3 characters long and the
      // character right after each part gives the next part's length.
      char partLength = 3;
      int position = -1;
      int key = 96;
      boolean secondPart = false;

      while (dataLength > 0) {
         ++position;
         // position starts at -1 and is stepped past the length character first, e.g. the first
         // part covers 0 to 3, its successor's length sits at 3, and that part starts at 4.
         char[] chars = data.substring(position, position + partLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 59;
                  break;
               case 1:
                  mask = 17;
                  break;
               case 2:
                  mask = 85;
                  break;
               case 3:
                  mask = 106;
                  break;
               case 4:
                  mask = 123;
                  break;
               case 5:
                  mask = 86;
                  break;
               default:
                  mask = 15;
                  break;
            }

            // Each character is XORed with the current key XOR a mask picked by its index modulo
            // 7.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            ++index;
         } while (index < chars.length);

         decoded[count++] = new String(chars).intern();
         position += partLength;
         if (position < dataLength) {
            partLength = data.charAt(position);
            continue;
         }

         // When the first data string is used up the loop restarts on the second with key 71;
         // after the second it stops.
         if (secondPart) {
            break;
         }

         secondPart = true;
         data = "";
         dataLength = "".length();
         partLength = 3;
         position = -1;
         key = 71;
      }

      strings = decoded;
   }
}
