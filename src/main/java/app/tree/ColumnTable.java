/*
 * Holds the column headers and a bit set of columns for a tree report, listed in the same order as
 * CellRow's parts: two fixed headers, one score header, then one header per phase record key. The
 * score header follows the same scope check that CellRow uses for its value, so headers and cells
 * stay aligned. Index lookups fall back to the last entry when the index is out of range. newCell
 * hands out rows tied to the same writer.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

class ColumnTable {
    /**
     * One bit per column index; countSet reports how many are on.
     */
    private final BitSet flags;
    private String[] primaryNames;
    private final List<String> headers;
    private String[] fallbackNames;
    final TreeReportWriter config;
    private static final String[] stringTable;

    ColumnTable(TreeReportWriter config) {
        super();
        boolean testMode = SignatureVisitor.isTestMode();
        this.config = config;
        this.flags = new BitSet();
        this.headers = new ArrayList();
        // These first two headers sit over the label and level-name parts.
        this.headers.add(TextUtil.localize(stringTable[5]));
        this.headers.add(TextUtil.localize(stringTable[2]));
        if(TreeReportWriter.getScope(config) == DisplayMode.ALL) {
            this.headers.add(TextUtil.localizeKey(stringTable[0]));
            if(testMode) {
                this.headers.add(TextUtil.localize(stringTable[4]));
            }
        } else {
            this.headers.add(TextUtil.localize(stringTable[4]));
        }

        // When the iterator runs out, firstBit is set to 0, so the flag pass below starts at
        // column 0.
        Iterator records = config.groupSource.getPhases().iterator();
        int firstBit;

        while(true) {
            if(records.hasNext()) {
                Record record = (Record)records.next();
                firstBit = this.headers.add(record.getKey())?1:0;
                if(testMode) {
                    break;
                }
                continue;
            }

            firstBit = 0;
            break;
        }

        int bit = firstBit;

        // Sets every bit from firstBit up to the last header; for example, three base headers and
        // two records set bits 0 to 4, so countSet returns 5.
        while(bit < this.headers.size()) {
            this.flags.set(bit);
            ++bit;
            if(testMode) {
                return;
            }
        }

        // Index 0 and 1 of primaryName pair with the same indexes of fallbackName.
        this.primaryNames = new String[]{stringTable[1], stringTable[3]};
        this.fallbackNames = new String[]{"", ""};
    }

    boolean isSet(int bit) {
        return this.flags.get(bit);
    }

    int countSet() {
        return this.flags.cardinality();
    }

    // Out-of-range indexes fall back to the last entry, or "" when there is none.
    String primaryName(int index) {
        String name = "";

        try {
            name = this.primaryNames[index];
            return name;
        } catch (Exception e) {
            // Also reached when the array is null, because the NullPointerException is caught
            // here; the method then returns the empty name.
            if(this.primaryNames == null || this.primaryNames.length <= 0) {
                return name;
            } else {
                name = this.primaryNames[this.primaryNames.length - 1];
                return name;
            }
        }
    }

    String fallbackName(int index) {
        String name = "";

        try {
            name = this.fallbackNames[index];
            return name;
        } catch (Exception e) {
            if(this.fallbackNames == null || this.fallbackNames.length <= 0) {
                return name;
            } else {
                name = this.fallbackNames[this.fallbackNames.length - 1];
                return name;
            }
        }
    }

    public String header(int index) {
        String header;
        try {
            // The constructor always adds at least three headers, so the fallback to the last one
            // below always has an entry, even for negative indexes.
            header = this.headers.get(index);
        } catch (Exception e) {
            header = this.headers.get(this.headers.size() - 1);
        }

        return header;
    }

    CellRow newCell(int depth, TreeNode2 node, ScoreEvaluator2 evaluator) {
        // The row shares this table's writer, so its scope and record list match the headers built
        // here.
        return new CellRow(this.config, depth, node, evaluator);
    }

    // Decodes the obfuscated string table.
    static {
        // Filling the slots with empty strings means that a slot the loop never writes holds ""
        // rather than null.
        String[] table = new String[6];
        Arrays.fill(table, "");
        int tablePos = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = 14;
        int offset = -1;
        int key = 28;
        int opType = -1;

        while (encodedLength > 0) {
            ++offset;
            String chunkStr = encoded.substring(offset, offset + chunkLength);
            char[] chars = chunkStr.toCharArray();
            int index = 0;

            // XORs each char with the key combined with a mask that repeats every seven positions.
            do {
                int mask;
                switch(index % 7) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 12;
                        break;
                    case 2:
                        mask = 93;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 99;
                }

                char result = (char)(chars[index] ^ (key ^ mask));
                chars[index] = result;
                ++index;
            } while(index < chars.length);

            String value = (new String(chars)).intern();
            table[tablePos++] = value;
            offset += chunkLength;
            // The char that follows a chunk gives the length of the next chunk.
            if(offset < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }

            // After the second string has been read, opType is 0 and the loop stops.
            if(opType == 0) {
                break;
            }

            encoded = "";
            encodedLength = "".length();
            chunkLength = 3;
            offset = -1;
            key = 84;
            opType = 0;
        }

        stringTable = table;
    }
}
