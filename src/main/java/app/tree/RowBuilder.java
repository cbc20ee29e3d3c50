package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the items of a timetable into rows, as the rule chains do with valuations (see {@link ForwardRuleChain}):
 * the flags name what items of one row share, 'A' the module, 'B' the category and 'T' the threat; without flags
 * all items make one row.
 */
public class RowBuilder {

    private final List<Row> rows = new ArrayList<>();
    private boolean byModule;
    private boolean byCategory;
    private boolean byKey;

    RowBuilder(Workspace context, char[] flags) {
        for (char flag : flags) {
            // Any flag anywhere in the array turns its test on; other letters and repeats change
            // nothing.
            byModule |= flag == 'A';
            byCategory |= flag == 'B';
            byKey |= flag == 'T';
        }
    }

    public void add(Item item) {
        // Items are compared with each row's first item only, and the first matching row takes the
        // item.
        for (Row row : rows) {
            if (row.matches(item, byModule, byCategory, byKey)) {
                row.add(item);
                return;
            }
        }
        Row row = new Row(item);
        // The first item also goes into the row's list, as every later item does.
        row.add(item);
        rows.add(row);
    }

    public List<Row> build() {
        // The live list; later adds change it.
        return rows;
    }
}
