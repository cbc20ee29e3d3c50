/*
 * Reads the tables of an archive file into a FileSet, one row at a time. importFile opens the file
 * through ArchiveBundle and hands each SymbolTable to importBlock. importBlock takes the first row
 * as headers and reads the remaining rows with a RecordParser, switching to an OptionScanner over
 * the same headers once a BaseKey is raised. Parsed rows change the shared target: reset rows
 * reset it or add a file, record rows remove a node and add an event for it, and fallback rows
 * store cell values. When CatalogItemBase.isUnflagged is true, each loop stops after its first
 * pass.
 */
package app.tree;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

public class FileImporter {
    private final FileSet target;
    /**
     * Two report texts filled by the static initializer: index 0 is used for BaseKey failures, and
     * index 1 for I/O and any other exception.
     */
    private static final String[] messages;

    static {
        // Pre-filling keeps any slot the segment loop does not reach non-null; with two slots, at
        // most two segments can be stored.
        String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int pos = 0;
        int segmentLength = 8;
        // Each segment after the first is preceded by a char holding its length.
        while (data.length() > 0) {
            decoded[count++] = decode(data.substring(pos, pos + segmentLength));
            pos += segmentLength;
            if (pos >= data.length()) {
                break;
            }
            // The length char is read as its numeric code, so a char with code 12 means the next
            // segment is twelve chars long.
            segmentLength = data.charAt(pos);
            pos++;
        }
        messages = decoded;
    }

    /**
     * XORs each char with the fixed key 84 ^ mask, the mask cycling every seven positions; at
     * position 0 that is 84 ^ 42 = 126.
     */
    private static String decode(String part) {
        char[] chars = part.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 42;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 108;
                    break;
                case 3:
                    mask = 121;
                    break;
                case 4:
                    mask = 38;
                    break;
                case 5:
                    mask = 82;
                    break;
                default:
                    mask = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (84 ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public FileImporter(FileSet target) {
        this.target = target;
    }

    public void importFile(File file) {
        // Read once per call; when true, only the first table is imported.
        boolean unflagged = CatalogItemBase.isUnflagged();
        try {
            for (SymbolTable table : ArchiveBundle.openFile(file).getTables()) {
                try {
                    importBlock(table);
                    if (unflagged) return;
                } catch (BaseKey ex) {
                    // Rethrown unchanged, so the outer handler reports it with messages[0] and no
                    // further tables are processed.
                    throw passThrough(ex);
                }
            }
        } catch (BaseKey ex) {
            DialogReporter.reportError(messages[0], ex);
        } catch (IOException ex) {
            DialogReporter.reportError(messages[1], ex);
        } catch (Exception ex) {
            DialogReporter.reportError(messages[1], (Throwable) ex);
        }
    }

    private void importBlock(SymbolTable block) throws BaseKey {
        Iterator<ArgumentList> rows = block.rowIterator();
        boolean unflagged = CatalogItemBase.isUnflagged();
        // The first row serves as the header row for both readers; a null header skips the table.
        ArgumentList headers = rows.next();
        if (headers == null) return;
        try {
            RecordParser parser = new RecordParser(headers);
            while (true) {
                if (!rows.hasNext()) return;
                ArgumentList row = rows.next();
                importRecord(row, parser);
                if (unflagged) return;
            }
        } catch (BaseKey ex) {
            // Rows already handled by the parser loop are not revisited: the scanner continues
            // with the row after the one that raised BaseKey, or with the first data row if the
            // RecordParser constructor raised it.
            OptionScanner fallback = new OptionScanner(headers);
            while (true) {
                if (!rows.hasNext()) return;
                ArgumentList row = rows.next();
                importFallbackRecord(row, fallback);
                if (unflagged) return;
            }
        }
    }

    private void importRecord(ArgumentList row, RecordParser parser) {
        boolean unflagged = CatalogItemBase.isUnflagged();
        // A reset row with a nonempty path adds that file to the target; a missing or empty path
        // resets the target instead.
        if (parser.isReset(row)) {
            String path = parser.readPath(row);
            if (path == null || path.isEmpty()) {
                target.reset();
                if (!unflagged) return;
            }
            target.addFile(new File(path));
            return;
        }
        if (!parser.isRecord(row)) return;
        TreeNode5 node = parser.readTree(row);
        if (node == null) return;
        // The node is removed before the key is read, so a row whose key is missing still removes
        // the node from the target without adding an event.
        target.removeNode(node);
        ThreatEntry attr = parser.readKey(row);
        if (attr == null) return;
        double value = parser.readWeight(row);
        Adjustment kind = parser.readAttr(row);
        // One slot per registered CatalogKey, addressed by getIndex; slots that no entry fills
        // stay -1. For example, with count 4 and entries at 0 and 2, the array is {v0, -1, v2,
        // -1}.
        int[] options = new int[NameRegistry.count()];
        Arrays.fill(options, -1);
        for (CatalogKey entry : NameRegistry.getEntries()) {
            options[entry.getIndex()] = parser.readIndex(row, entry);
            if (unflagged) break;
        }
        boolean winter = parser.readFlag(row);
        target.addEvent(node, attr, value, kind, options, winter);
    }

    private void importFallbackRecord(ArgumentList row, OptionScanner fallback) {
        boolean unflagged = CatalogItemBase.isUnflagged();
        if (!fallback.isAccepted(row)) return;
        // The second value names the row, and each stored cell of the row is put under it; a row
        // without one is skipped.
        String head = fallback.secondValue(row);
        if (head == null) return;
        int index = 0;
        while (true) {
            // Columns are scanned from index 0 up to the row's size, so the column holding the
            // head value is visited too; cells that parse as missing are not stored.
            if (index >= row.size()) return;
            ThreatEntry attr = fallback.getValue(index);
            if (attr != null || unflagged) {
                CellValue value = fallback.parseValue(row, index);
                if (!value.isMissing()) {
                    target.put(attr, head, value);
                }
            }
            index++;
            if (unflagged) return;
        }
    }

    /**
     * Returns its argument unchanged, so the inner catch can rethrow through a throw expression.
     */
    private static BaseKey passThrough(BaseKey e) {
        return e;
    }
}
