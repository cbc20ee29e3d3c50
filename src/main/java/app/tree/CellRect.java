/*
 * Holds an immutable grid area as a row, a column and row and column spans, read through static
 * accessors that take the instance. toString formats the row and column through FORMAT; the spans
 * are not passed.
 */
package app.tree;

class CellRect {

    private static final String FORMAT = "".intern();

    private final int row;

    private final int column;

    private final int rowSpan;

    private final int colSpan;

    private CellRect(int row, int column, int rowSpan, int colSpan) {
        this.row = row;
        this.column = column;
        this.rowSpan = rowSpan;
        this.colSpan = colSpan;
    }

    @Override
    public String toString() {
        return String.format(FORMAT, row, column);
    }

    static int getRow(CellRect area) {
        return area.row;
    }

    static int getColumn(CellRect area) {
        return area.column;
    }

    static int getRowSpan(CellRect area) {
        return area.rowSpan;
    }

    static int getColSpan(CellRect area) {
        return area.colSpan;
    }

}
