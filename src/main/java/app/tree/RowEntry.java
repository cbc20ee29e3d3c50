/*
 * Holds one display row of the tree report as strings. The label is the item text indented by
 * depth, the value is a mode-dependent rating or level, and there is one cell per model record.
 * getCell maps column indices onto these fields in the same order ColumnSet lays out its columns.
 */
package app.tree;

import java.util.List;

class RowEntry {
    private String text;
    private String code;
    private String value;
    private String[] cells;
    final ReportGenerator owner;
    RowEntry(ReportGenerator generator, int depth, TreeItem2 item, NodeVisitor evaluator) {
        owner = generator;
        var key = new StringBuilder();
        int index = 0;
        while (true) {
            // The label gets one symbol(3) per depth level before the item text. With depth 2,
            // that is two symbols and then item.toString().
            if (!(index < depth)) {
                key.append(item.toString());
                text = key.toString();
                code = item.getKey();
                break;
            }
            key.append(generator.writer.symbol(3));
            index++;
        }
        // ALL mode requires the item to be a TreeNode2 and shows its rating, or "" when there is
        // none. Other modes show the numeric level from the generator's levels.
        if (ReportGenerator.getMode(generator) == DisplayMode.ALL) {
            Rating rating = evaluator.evaluate3((TreeNode2) item);
            value = (rating == null) ? "" : rating.toString();
        } else {
            value = String.valueOf(ReportGenerator.getLevels(generator).levelOf(item));
        }
        List members = generator.model.getRecords();
        cells = new String[members.size()];
        var codeMode = generator.workspace.getPreferencesEditor().getMode() == 1;
        index = 0;
        while (index < cells.length) {
            CreditRating result = evaluator.resultFor(item, (Record) members.get(index));
            var label = result.label();
            var isCode = result.getMaturity() == 2;
            // When preference mode is 1, results with maturity 2 are blanked. Any empty label,
            // blanked or not, then becomes symbol(1), so no cell is empty.
            if (isCode && codeMode) {
                label = "";
            }
            if (label.length() == 0) {
                label = generator.writer.symbol(1);
            }
            cells[index] = label;
            index++;
        }
    }
    /**
     * Index 0 is the label, 1 is the value, and k ≥ 2 is record k-2. For example, getCell(3)
     * returns the second record's cell.
     */
    public String getCell(int k) {
        return switch (k) {
            case 0 -> text;
            case 1 -> value;
            default -> cells[k - 2];
        };
    }
}
