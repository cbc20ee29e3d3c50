package app.tree;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A table of the project database, read through the connection that knows its full name
 * (SqlConnection.fullTableName), with the readers of its columns.
 */
public class DbQuery {
    private final String name;
    private TableKind kind = TableKind.DATA;
    private final java.util.List<KeyDefinition> keys = new java.util.ArrayList<>();

    public DbQuery(String name) {
        this.name = name;
    }

    /** The table's name, without the connection's prefix. */
    public String getName() {
        return name;
    }

    /** All rows of the table. */
    public ResultSet selectRows(SqlConnection connection) throws SQLException {
        // With no column and no order, the query has neither a WHERE nor an ORDER BY clause.
        return query(connection, null, null, null);
    }

    public ResultSet execute(SqlConnection connection) throws SQLException {
        return selectRows(connection);
    }

    public ResultSet executeAll(SqlConnection connection) throws SQLException {
        return selectRows(connection);
    }

    public ResultSet queryAll(SqlConnection connection) throws SQLException {
        return selectRows(connection);
    }

    /**
     * The rows of the table, only those whose column holds the value when a column is given,
     * in the given order when one is given.
     */
    public ResultSet query(SqlConnection connection, String column, Object value, String orderBy) throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(connection.fullTableName(this));
        if (column != null) {
            // The column name and the order go into the SQL text, and only the value is bound. An
            // empty column name still adds the clause, because only null leaves it out.
            sql.append(" WHERE ").append(column).append(" = ?");
        }
        // An empty order counts as none.
        if (orderBy != null && !orderBy.isEmpty()) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        PreparedStatement statement = connection.getConnection().prepareStatement(sql.toString());
        if (column != null) {
            // A null value matches no row, since "= NULL" is never true in SQL.
            statement.setObject(1, value);
        }
        return statement.executeQuery();
    }

    /** The text of the column in the current row, never null. */
    public String readColumn(ResultSet row, String column) throws SQLException {
        String text = row.getString(column);
        // SQL NULL reads as "", and surrounding blanks are trimmed: "  ab " gives "ab".
        return text == null ? "" : text.trim();
    }

    public String readString(ResultSet row, String column) throws SQLException {
        return readColumn(row, column);
    }

    public String read(ResultSet row, String column) throws SQLException {
        return readColumn(row, column);
    }

    public int readInt(ResultSet row, String column) throws SQLException {
        // JDBC's getInt gives 0 for SQL NULL.
        return row.getInt(column);
    }

    public boolean readBoolean(ResultSet row, String column) throws SQLException {
        // JDBC's getBoolean gives false for SQL NULL.
        return row.getBoolean(column);
    }

    public TableKind getKind() {
        return kind;
    }

    /** Whether the table's rows of the connection's workspace must be told apart from those of others. */
    public boolean needsAlias(SqlConnection connection) {
        // Only SHARED tables need an alias, and only when the connection has a table name.
        return kind == TableKind.SHARED && connection.getTableName() != null;
    }

    /** The foreign keys of the table. */
    public java.util.List<KeyDefinition> getKeys() {
        // This is the live list, so a caller's changes change the table's keys.
        return keys;
    }

    @Override
    public String toString() {
        return name;
    }
}
