/*
 * Defines the column layout of a tree report for a ReportGenerator. There are two fixed label
 * columns, then one column per record of the generator's model, and ColumnSet also holds two
 * header strings and two default values. The header, default and column accessors fall back to the
 * last entry when an index is out of range. createRow builds a RowEntry bound to the same
 * generator, and RowEntry's cells line up with these columns.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ColumnSet {
    private final List<String> columns;
    final ReportGenerator parent;
    private String[] headers;
    private String[] defaults;
    ColumnSet(ReportGenerator generator) {
        parent = generator;
        columns = new ArrayList<String>();
        columns.add(TextUtil.translate(labels[1]));
        // The second fixed column depends on the display mode: ALL mode uses lookup, any other
        // mode uses translate. Record columns follow in getRecords order, which is why
        // RowEntry.getCell shifts its index by 2 to reach a record cell.
        if (ReportGenerator.getMode(generator) == DisplayMode.ALL) {
            columns.add(TextUtil.lookup(labels[2]));
        } else {
            columns.add(TextUtil.translate(labels[0]));
        }
        for (Record record : generator.model.getRecords()) {
            columns.add(record.getName());
        }
        headers = new String[] {labels[3], labels[4]};
        defaults = new String[] {"", ""};
    }
    int columnCount() { return columns.size(); }
    /**
     * Any index outside the array, negative included, returns the last header, or "" when there
     * are no headers. For example, with two headers, header(5) returns headers[1].
     */
    String header(int k) {
        try { return headers[k]; }
        catch (Exception e) { return headers.length > 0 ? headers[headers.length - 1] : ""; }
    }
    /**
     * As with header, an out-of-range index returns the last default, so defaultValue(7) yields
     * defaults[1].
     */
    String defaultValue(int k) {
        try { return defaults[k]; }
        catch (Exception e) { return defaults[defaults.length - 1]; }
    }
    /**
     * An out-of-range k returns the last column, so callers asking past the end get the final
     * record's name rather than an exception.
     */
    public String column(int k) {
        try { return columns.get(k); }
        catch (Exception e) { return columns.get(columns.size() - 1); }
    }
    /**
     * The row shares this set's generator, so its mode and record list match the columns built
     * above.
     */
    RowEntry createRow(int depth, TreeItem2 item, NodeVisitor evaluator) {return new RowEntry(parent, depth, item, evaluator);}
    private static final String[] labels;
    // Decodes the obfuscated string table: length-prefixed chunks in two parts with different seeds.
    static {
        // Builds the label table in up to two passes over encoded text. Each pass takes a chunk,
        // decodes it with the pass's seed and stores it. The character right after a chunk gives
        // the next chunk's length. When a pass runs out of text, the second pass starts with its
        // own initial chunk length and seed. The loop stops after the second pass runs out.
        // Unfilled slots stay "".
        String[] decoded = new String[5];
        Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunk = 3;
        int position = -1;
        int seed = 93;
        boolean secondPart = false;
        while (length > 0) {
            position++;
            String fragment = encoded.substring(position, position + chunk);
            decoded[count++] = decode(fragment.toCharArray(), seed).intern();
            position += chunk;
            if (position < length) {
                chunk = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            chunk = 2;
            position = -1;
            seed = 30;
            secondPart = true;
        }
        labels = decoded;
    }
    /**
     * XORs each character with seed ^ mask, where the mask cycles through seven fixed values by
     * index modulo 7. The input array is changed in place before the String is built from it.
     */
    private static String decode(char[] chars, int seed) {
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 40;
                    break;
                case 1:
                    mask = 103;
                    break;
                case 2:
                    mask = 91;
                    break;
                case 3:
                    mask = 25;
                    break;
                case 4:
                    mask = 119;
                    break;
                case 5:
                    mask = 30;
                    break;
                default:
                    mask = 68;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars);
    }
}
