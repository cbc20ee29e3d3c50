package app.tree;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the rows of an imported table by the names in its header row: a row names a node, a threat
 * entry, a weight, a kind, a value for each axis (in the column named by the axis) and a flag; a row
 * with a cell in the file column instead adds that file, or with an empty one starts afresh.
 */
public class RecordParser {

    static final String FILE = "file";
    static final String NODE = "node";
    static final String THREAT = "threat";
    static final String WEIGHT = "weight";
    static final String KIND = "kind";
    static final String FLAG = "flag";

    private final Map<String, Integer> columns = new HashMap<>();

    /** Reads the header row; a table without node and threat columns is not one of these. */
    RecordParser(ArgumentList headers) throws BaseKey {
        for (int i = 0; i < headers.size(); i++) {
            String name = text(headers, i);
            if (!name.isEmpty()) {
                // Header names match in any case. Of two columns with the same name, the first one
                // wins.
                columns.putIfAbsent(name.toLowerCase(Locale.ROOT), i);
            }
        }
        if (!columns.containsKey(NODE) || !columns.containsKey(THREAT)) {
            throw new ArchiveException(headers.toString());
        }
    }

    private static String text(ArgumentList row, int i) {
        try {
            // A short row or a null cell reads as empty, and so does a cell whose text fails to
            // read.
            String text = i < row.size() && row.get(i) != null ? row.getText(i) : null;
            return text == null ? "" : text.trim();
        } catch (Exception e) {
            return "";
        }
    }

    private String text(ArgumentList row, String column) {
        Integer i = columns.get(column.toLowerCase(Locale.ROOT));
        // A column that the header lacks reads as empty in every row.
        return i == null ? "" : text(row, i);
    }

    public boolean isReset(ArgumentList row) {
        Integer i = columns.get(FILE);
        // Unlike text, this is true for any non-null cell, even a blank one. readPath then gives
        // "" for that row, which starts afresh.
        return i != null && i < row.size() && row.get(i) != null;
    }

    public String readPath(ArgumentList row) {
        return text(row, FILE);
    }

    public boolean isRecord(ArgumentList row) {
        // Blank cells count as missing, so the row is not a record.
        return !text(row, NODE).isEmpty() && !text(row, THREAT).isEmpty();
    }

    public TreeNode5 readTree(ArgumentList row) {
        return ErrorReporter.findTag(text(row, NODE));
    }

    public ThreatEntry readKey(ArgumentList row) {
        return ErrorReporter.findEntry(text(row, THREAT));
    }

    /** The weight of the row, 0 where it has none that reads as a number. */
    public double readWeight(ArgumentList row) {
        try {
            // A blank cell also fails to parse and gives 0.
            return Double.parseDouble(text(row, WEIGHT));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Adjustment readAttr(ArgumentList row) {
        String kind = text(row, KIND);
        return kind.isEmpty() ? null : Adjustment.parse(kind);
    }

    /** The value of the row on the axis, -1 where it has none. */
    public int readIndex(ArgumentList row, CatalogKey axis) {
        try {
            // This also gives -1 for an axis column that the header lacks, or for a decimal such
            // as 2.5.
            return Integer.parseInt(text(row, axis.getFirstAlias()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public boolean readFlag(ArgumentList row) {
        String flag = text(row, FLAG);
        // Only true, 1 or x set the flag, with the words in any case. A blank cell or any other
        // text gives false.
        return flag.equalsIgnoreCase("true") || flag.equals("1") || flag.equalsIgnoreCase("x");
    }
}
