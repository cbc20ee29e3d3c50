package app.tree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/** Needs the PostgreSQL server that .ci/run starts on this machine (settings apptree.db.url, .user, .password). */
class DatabaseTest {
    /**
     * Each setting can be overridden by a system property; the defaults match the server that the
     * CI run starts.
     */
    private static ConnectionBuilder profileConnection() {
        ConnectionBuilder builder = new ConnectionBuilder();
        builder.setUrl(System.getProperty("apptree.db.url", "jdbc:postgresql://localhost:5432/apptree"));
        builder.setUser(System.getProperty("apptree.db.user", "apptree"));
        builder.setPassword(System.getProperty("apptree.db.password", "apptree").toCharArray());
        builder.setDriver("org.postgresql.Driver");
        return builder;
    }

    // The exporters open the connection that the dialog or the start-up profile gives; a database without the
    // project's version table has the default schema, and the exporters' first statement on a table that the
    // database lacks fails, so that they roll back (a table without a name is none: nothing is run on it).
    @Test
    void aNewDatabaseHasTheDefaultSchemaAndUnknownTablesFail() throws SQLException {
        SqlConnection connection = profileConnection().openConnection();
        try {
            // assertSame, not assertEquals: the schema must be the DbFactory.defaultVersion
            // instance itself.
            assertSame(DbFactory.defaultVersion, connection.getSchema());
            assertTrue(connection.isTableMissing("no_such_table"));
            // Auto-commit is off so that the failing statement can be rolled back, as the
            // exporters do.
            connection.setAutoCommit(false);
            assertThrows(SQLException.class, () -> DbFactory.execute(connection, connection.createStatement(), "no_such_table"));
            connection.rollback();
        } finally {
            connection.close();
        }
        // Checked after the finally block: close must also close the underlying JDBC connection.
        assertTrue(connection.getConnection().isClosed());
    }

    @Test
    void aWrongPasswordIsRefused() {
        ConnectionBuilder builder = profileConnection();
        builder.setPassword("wrong".toCharArray());
        assertThrows(SQLException.class, builder::openConnection);
        // The builder's text must never show the password it holds.
        assertFalse(builder.toString().contains("wrong"));
    }
}
