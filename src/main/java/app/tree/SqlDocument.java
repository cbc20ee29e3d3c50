/*
 * Reads and writes a workspace through a SqlConnection that the builder opens anew for each call,
 * after first switching the builder to this document's schema when one is given. open takes the
 * first column of the first row of the connection's table as UTF-8 text, parses it and applies it
 * to the workspace, then loads the side tables on the same connection. save serialises the
 * workspace to memory before connecting, replaces the table's rows with that one text, and exports
 * the side tables on the same connection. Both close the connection in every case and turn any
 * exception into an error dialog and a false result.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * A workspace document kept in a database: the connection's table holds it in its first column, as the document
 * that ReportWriter7 writes; it is read from there and written back there. The answers, defaults, links and
 * column settings stand in tables of their own beside it, which DataExporter writes and MetadataLoader reads.
 */
public class SqlDocument extends DocumentHandler {
    private final ConnectionBuilder builder;
    private final String schema;

    public SqlDocument(ConnectionBuilder builder, String schema) {
        this.builder = builder;
        this.schema = schema;
    }

    /**
     * The schema is set on the shared builder before each opening, so a null or empty schema
     * leaves whatever schema the builder already holds.
     */
    private SqlConnection connect() throws java.sql.SQLException {
        if (schema != null && !schema.isEmpty()) {
            builder.setSchema(schema);
        }
        return builder.openConnection();
    }

    @Override
    public void setTitle(String key) {
        PreferenceStore.putStringInNode(key, "type", "sql");
    }

    @Override
    public boolean open(Workspace workspace, boolean resetFilters, GraphicsConfiguration gc) throws ConnectionException {
        try {
            SqlConnection connection = connect();
            try (Statement statement = connection.createStatement();
                 ResultSet rows = statement.executeQuery("SELECT * FROM " + connection.getTableName())) {
                // An empty table means no document is stored, and false is returned before the
                // workspace is touched.
                if (!rows.next()) {
                    return false;
                }
                Attributes document = DocumentLoader.loadStream(getName(),
                        new ByteArrayInputStream(rows.getString(1).getBytes(StandardCharsets.UTF_8)));
                workspace.setSuspended(true);
                SettingsLoader.load(document, workspace);
                new MetadataLoader(connection, workspace).load();
                workspace.setSuspended(false);
                return true;
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            DialogReporter.reportError(gc, toString(), (Throwable) e);
            return false;
        }
    }

    @Override
    public boolean save(Workspace workspace, GraphicsConfiguration gc) {
        try {
            // The whole document is written to memory before any connection is opened, so a
            // failure while writing it leaves the stored document as it was.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CompactXmlWriter out = new CompactXmlWriter(bytes, "UTF-8", workspace);
            ReportWriter7.writeReport(out, workspace, false);
            out.endArray();
            SqlConnection connection = connect();
            try (Statement statement = connection.createStatement();
                 PreparedStatement insert = connection.getConnection().prepareStatement(
                         "INSERT INTO " + connection.getTableName() + " VALUES (?)")) {
                // Every row is deleted first, so after a successful save the table holds the one
                // row that open reads back.
                statement.executeUpdate("DELETE FROM " + connection.getTableName());
                insert.setString(1, bytes.toString("UTF-8"));
                insert.executeUpdate();
                new DataExporter(connection, workspace).export();
            } finally {
                connection.close();
            }
            return true;
        } catch (Exception e) {
            DialogReporter.reportError(gc, toString(), (Throwable) e);
            return false;
        }
    }

    /** A document in a database carries no marker of another user editing it. */
    @Override
    public String readText() {
        return null;
    }

    @Override
    public void writeMarker(GraphicsConfiguration gc) {
    }

    @Override
    public void deleteMarker(GraphicsConfiguration gc) {
    }

    /**
     * The builder's database name names the document, and open also passes it to DocumentLoader as
     * the stream's name.
     */
    @Override
    public String getName() {
        return builder.getDatabase();
    }

    @Override
    public boolean hasUnsavedChanges() {
        return false;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
