package app.tree;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Inserts rows into one table of the project database. Column values are set one by one and stay
 * set for the following rows until set again; each row is written as an INSERT whose values are
 * parameters. The statement of a column list is prepared once and kept until the writer is closed.
 */
public class SqlWriter {
    /** The exporters' guard value; see the readers below. */
    private static int flags = 1;

    private final SqlConnection connection;
    private final String table;
    /**
     * Insertion order fixes both the column list and the parameter order, so the two always match.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();
    /**
     * There is one prepared statement per column list, keyed by its joined text.
     */
    private final Map<String, PreparedStatement> statements = new HashMap<>();
    private int count;

    public SqlWriter(SqlConnection connection, String table) {
        this.connection = connection;
        this.table = table;
    }

    public void put(String column, Object value) {
        // A value stays for later rows until it is put again; once put, a column is never removed.
        values.put(column, value);
    }

    public void set(String column, Object value) {
        put(column, value);
    }

    public void setValue(String column, Object value) {
        put(column, value);
    }

    public void write(String column, Object value) {
        put(column, value);
    }

    /** Inserts a row of the values set so far; into a table without a name, none. */
    public void endRow() throws SQLException {
        // The row is skipped, and not counted, when no value is set or DbFactory.getTable gives
        // null for the table.
        if (values.isEmpty() || DbFactory.getTable(table) == null) {
            return;
        }
        // Columns a and b give the list "a, b".
        String columns = String.join(", ", values.keySet());
        PreparedStatement statement = statements.get(columns);
        if (statement == null) {
            // There is one marker per value: three columns give "?, ?, ?".
            String marks = String.join(", ", java.util.Collections.nCopies(values.size(), "?"));
            // A statement is prepared once per column list; a later row with more columns gets a
            // statement of its own.
            statement = connection.getConnection().prepareStatement(
                    "INSERT INTO " + connection.fullTableName(new DbQuery(table)) + " (" + columns + ") VALUES (" + marks + ")");
            statements.put(columns, statement);
        }
        int index = 1;
        for (Object value : values.values()) {
            // JDBC parameters count from 1.
            statement.setObject(index++, value);
        }
        statement.executeUpdate();
        // Only rows that were actually executed are counted.
        count++;
    }

    public void writeRow() throws SQLException {
        endRow();
    }

    public void endRecord() throws SQLException {
        endRow();
    }

    public void addRow() throws SQLException {
        endRow();
    }

    public void execute() throws SQLException {
        endRow();
    }

    /** Inserts the one row of the values set and closes the writer. */
    public void run() throws SQLException {
        // Closing after the insert frees every cached statement, not only the one for this row.
        endRow();
        close();
    }

    public void close() throws SQLException {
        // The set values stay, so a later endRow prepares its statement anew.
        for (PreparedStatement statement : statements.values()) {
            statement.close();
        }
        statements.clear();
    }

    public void finish() throws SQLException {
        close();
    }

    /** The number of rows written. */
    public int getCount() {
        return count;
    }

    /**
     * The flags are static and shared by every writer.
     */
    public static int getFlags() {
        return flags;
    }

    public static void setFlags(int value) {
        // For the guards below, any non-zero value counts as set.
        flags = value;
    }

    // The exporters test these guards: the first group is non-zero, the second zero, while the flags are set.
    public static int getFlag() {
        return flags;
    }

    public static int currentMode() {
        return flags;
    }

    public static int flagOff() {
        return flags;
    }

    public static int flagOn() {
        return flags == 0 ? 1 : 0;
    }

    public static int currentFlags() {
        return flags == 0 ? 1 : 0;
    }

    public static int nextFlag() {
        return flags == 0 ? 1 : 0;
    }

    public static int sqlMode() {
        return flags == 0 ? 1 : 0;
    }

    public static int getLevel() {
        return flags == 0 ? 1 : 0;
    }
}
