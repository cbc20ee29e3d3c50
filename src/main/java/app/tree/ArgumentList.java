package app.tree;

import java.util.ArrayList;
import java.util.List;

/** One row of a SymbolTable: its cells in column order, with null for a column that has no cell. */
public class ArgumentList {
    private final Object table;
    private final int row;
    private final List<Argument> cells = new ArrayList<>();

    ArgumentList(Object table, int row) {
        this.table = table;
        this.row = row;
    }

    void add(Argument cell) {
        cells.add(cell);
    }

    public int size() {
        return cells.size();
    }

    /** The cell of the column, or null where the row has none there. */
    public Argument get(int column) {
        // A negative column or one past the end gives null, as does a column stored as null.
        return column < 0 || column >= cells.size() ? null : cells.get(column);
    }

    /** The text of the cell of the column, or null where the row has none there. */
    public String getText(int column) {
        Argument cell = get(column);
        return cell == null ? null : cell.toString();
    }

    @Override
    public String toString() {
        // Rows are shown counting from 1, so row 0 prints as "table:1 [...]".
        return table + ":" + (row + 1) + " " + cells;
    }
}
