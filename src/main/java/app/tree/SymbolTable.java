/*
 * Keeps a named, sparse grid of Argument cells keyed by a CellKey's group and index, filled either
 * from a parsed document file via load or one text cell at a time via put. The store method
 * updates the cells map together with the per-group counts and groupCount, and SymbolTableIterator
 * reads those package-visible fields to build one ArgumentList per group, with null wherever an
 * index below the group's count was never set. Loaded text cells name pool entries by index, so
 * the StringPool needs its values before load runs, as ArchiveBundle arranges.
 */
package app.tree;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SymbolTable {

    /**
     * Maps a group to one more than the highest index stored in it; the iterator walks indices 0
     * up to that bound.
     */
    final Map<Integer,Integer> counts = new HashMap<Integer,Integer>();

    final Map<Integer,Map<Integer,Argument>> cells = new HashMap<Integer,Map<Integer,Argument>>();

    private final String name;

    /**
     * One more than the highest group stored so far, which bounds the rows the iterator returns.
     */
    int groupCount;
    private final StringPool strings;

    public SymbolTable(String name, StringPool strings) {
        this.name = name;
        this.strings = strings;
    }

    public void load(File file) throws IOException, ArchiveException {
        try {
            Node2 root = DocumentLoader.loadFile(file)
                .findFirstByTag(strings2[3]);
            Node2 header = root.findFirstByTag(strings2[0]);
            Node2 body = root.findFirstByTag(strings2[1]);
            for (Node2 e : body.getElementsByTag(strings2[2]))
                readEntry(e);
        } catch (LocalizedException f) {
            throw new ArchiveException();
        }
    }

    @Override
    public String toString() {
        return name;
    }

    private void readEntry(Node2 e) {
        // A failure in one entry, such as non-numeric pool text or an index outside the pool, goes
        // to DebugLog.unwrap and the loop moves on, so only that entry's cell is dropped.
        for (Node2 entry : e.getElementsByTag("")) {
            try {
                String index = entry.getAttr("");
                String type = entry.putAttr("", "");
                Node2 value = entry.findFirstByTag("");
                if (value != null) {
                    String text = value.getText();
                    if (type.equals("")) {
                        Argument arg = Argument.text(strings.valueAt(Integer
                            .parseInt(text)));
                        store(new CellKey(index), arg);
                    } else if (type.equals("")) {
                        Argument arg = Argument.parse(text);
                        store(new CellKey(index), arg);
                    } else if (type.equals("")) {
                        Argument arg = Argument.text(strings2[4]);
                        store(new CellKey(index), arg);
                    }
                }
            } catch (Exception ex) {
                DebugLog.unwrap(ex);
            }
        }
    }
    
    private Argument store(CellKey key, Argument value) {
        // Bounds only grow: storing group 2, index 4 in an empty table gives groupCount 3 and
        // counts {2=5}, leaving indices 0 to 3 of that group absent until set.
        groupCount = Math.max(groupCount, 1 + key.group);
        Integer count = counts.get(key.group);
        if (count == null)
            count = 0;
        count = Math.max(count, 1 + key.index);
        counts.put(key.group, count);
        Map<Integer,Argument> group = cells.get(key.group);
        if (group == null) {
            group = new HashMap<Integer,Argument>();
            cells.put(key.group, group);
        }
        group.put(key.index, value);
        return value;
    }

    public String getName() {
        return name;
    }

    public Iterator<ArgumentList> rowIterator() {
        return new SymbolTableIterator(this);
    }
    public void put(int row, int column, String val) {
        store(new CellKey(column, row), Argument.text(val));
    }

    private static int[] GUARD;
    private static final String[] strings2;
// Decodes the class's string constants from two encoded parts.
static {
String[] parts = { "", "" };
char[] firstShifts = { '\r', '\t' };
int[] keys = { 41, 72 };
String[] buf = new String[5];
Arrays.fill(buf, "");
int[] gs = new int[3];
SymbolTable.setGuard(gs);
int bufIdx = 0;
int i, j, len, shift;
char[] cs;
for (int part = 0; part < parts.length; part++) {
   String encoded = parts[part];
   for (i = 0, len = encoded.length(), shift=firstShifts[part]; len > 0; i++) {
      cs = encoded.substring(i, i + shift).toCharArray();
      for (j = 0; j < cs.length; j++) {
          cs[j] = (char) (cs[j] ^ keys[part] ^
              ((j % 7 == 0) ? 84 :
               (j % 7 == 1) ? 66 :
               (j % 7 == 2) ? 45 :
               (j % 7 == 3) ? 122 :
               (j % 7 == 4) ? 5 :
               (j % 7 == 5) ? 86 :
               4));
      }
      buf[bufIdx++] = new String(cs).intern();
      if ((i += shift) >= len) break;
      shift = encoded.charAt(i);
   }
}
strings2 = buf;
}

  public static int[] getGuard() {
    return GUARD;
  }

  public static void setGuard(int[] guard) {
    GUARD = guard;
  }

}
