package app.tree;

/**
 * A sink for table rows: values go into the current row, one cell each, and endRow closes it.
 * A quoted cell is written in parts between beginQuote and endQuote.
 */
public interface RowWriter {

    /**
     * An empty cell still takes its place in the row.
     */
    RowWriter writeBlank();

    RowWriter writeInt(int value);

    RowWriter writeDouble(double value);

    RowWriter writeString(String value);

    /** Writes a text cell indented by the given number of steps. */
    RowWriter writePadded(int indent, String value);

    RowWriter writeValue(Object value);

    /**
     * Between beginQuote and endQuote, writeRaw calls add parts to one cell.
     */
    RowWriter beginQuote();

    RowWriter writeRaw(String text);

    RowWriter endQuote();

    /**
     * Values written after this go into a new row.
     */
    void endRow();

    /** Ends the output after the last row. */
    void close();
}
