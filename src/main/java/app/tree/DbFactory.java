package app.tree;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tables of the project database, one DbQuery a name, and the statements that the exporters run on them.
 */
final class DbFactory {
    /** The schema version of a database that has no version table. */
    static final VersionNumber defaultVersion = new VersionNumber("");
    /** Above 1, each statement that is run on a table is logged. */
    static int debugLevel;
    /** Whether the database is of the older kind, whose tables may all be missing. */
    private static boolean legacy;
    /**
     * A LinkedHashMap keeps the order of first use. getTableNames returns a copy in that order.
     */
    private static final Map<String, DbQuery> tables = new LinkedHashMap<>();

    private DbFactory() {
    }

    /** The table of that name, known from its first use on; null for no name (null or no text). */
    static DbQuery getTable(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        // computeIfAbsent makes one DbQuery per name, so every later call returns the same
        // instance.
        return tables.computeIfAbsent(name, DbQuery::new);
    }

    static List<String> getTableNames() {
        return new ArrayList<>(tables.keySet());
    }

    static boolean isLegacy() {
        return legacy;
    }

    /** Empties the named table before an exporter writes its rows into it; no name names no table to empty. */
    static void execute(SqlConnection connection, Statement statement, String table) throws SQLException {
        // Both calls to getTable return the same DbQuery, which is created here if it is new.
        if (getTable(table) == null) {
            return;
        }
        // Table names cannot be bound as statement parameters, so the full name goes into the SQL
        // text.
        String sql = "DELETE FROM " + connection.fullTableName(getTable(table));
        // A debugLevel of 2 or more logs the statement before it runs.
        if (debugLevel > 1) {
            logSql(sql);
        }
        statement.executeUpdate(sql);
    }

    static void logSql(String sql) {
        DebugLog.info(sql);
    }

    /** Logs a failed export and shows its error. */
    static void showError(SQLException e) {
        // The null title is cast to String so that the call picks the String overload.
        DialogReporter.reportError((String) null, e);
    }
}
