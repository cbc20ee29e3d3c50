/*
 * Holds an ordered list of strings addressed by position. The list is either filled from a
 * document file or starts empty and grows through indexOrAdd, and SymbolTable turns numeric cell
 * text into values through valueAt.
 */
package app.tree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringPool {

    private final List<String> values;

    StringPool() {
        this.values = new ArrayList<String>();
    }

    /**
     * Any LocalizedException from loading is rethrown as an ArchiveException that carries no
     * message.
     */
    StringPool(File input) throws IOException, ArchiveException {
        this.values = new ArrayList<String>();
        try {
            Node2 root = DocumentLoader.loadFile(input)
                .findFirstByTag(strings[1]);
            for (Node2 e : root.getElementsByTag(strings[0]))
                values.add(e.findFirstByTag("").getText());
        } catch (LocalizedException f) {
            throw new ArchiveException();
        }
    }

    public String valueAt(int index) {
        return values.get(index);
    }

    public int count() {
        return values.size();
    }

    /**
     * Returns the backing list itself, so edits made through it change the pool's indices.
     */
    public List<String> getValues() {
        return values;
    }

    /**
     * A linear search keeps each value at one index: for pool [a, b], indexOrAdd("c") appends and
     * returns 2, and a second call returns 2 again without adding.
     */
    public int indexOrAdd(String value) {
        int idx = values.indexOf(value);
        if (idx < 0) {
            idx = values.size();
            values.add(value);
        }
        return idx;
    }

    private static final String[] strings;
// Decodes the class's string constants.
static {
String encoded = "";
String[] buf = new String[2];
Arrays.fill(buf, "");
int bufIdx = 0;
int i, j, len, shift;
char[] cs;
for (i = 0, len = encoded.length(), shift=2; len > 0; i++) {
   cs = encoded.substring(i, i + shift).toCharArray();
   for (j = 0; j < cs.length; j++) {
       cs[j] = (char) (cs[j] ^ 25 ^
           ((j % 7 == 0) ? 95 :
            (j % 7 == 1) ? 38 :
            (j % 7 == 2) ? 126 :
            (j % 7 == 3) ? 126 :
            (j % 7 == 4) ? 11 :
            (j % 7 == 5) ?  9 :
            87));
   }
   buf[bufIdx++] = new String(cs).intern();
   if ((i += shift) >= len) break;
   shift = encoded.charAt(i);
}
strings = buf;
}

};
