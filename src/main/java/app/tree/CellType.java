package app.tree;

/**
 * The kinds of column of DataTableModel: the row's name, how many documents take the row in, whether a document
 * takes it in (a Decision), and how a document's evaluation labels it.
 */
enum CellType {
    TEXT(String.class), NUMBER(Integer.class), FLAG(Decision.class), LABEL(String.class);

    /**
     * The class of the values that a column of this kind holds.
     */
    final Class<?> valueClass;

    CellType(Class<?> valueClass) {
        this.valueClass = valueClass;
    }
}
