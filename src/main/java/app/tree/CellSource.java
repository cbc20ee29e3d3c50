package app.tree;

/**
 * The values of a window's table cells as the table's copy and paste actions read and write them (see
 * TableActions.open): a cell's value, by its row and its column, and a new value for it.
 */
interface CellSource {
    /**
     * Row first, then column.
     */
    Object valueAt(int row, int column);

    void setValueAt(Object value, int row, int column);
}
