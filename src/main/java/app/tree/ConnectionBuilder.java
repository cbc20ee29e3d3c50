package app.tree;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;

/**
 * The settings of a database connection (host, port, database, schema, user, password, JDBC driver and URL),
 * as the connection dialog edits them and the start-up profile gives them, and the opening of the connection.
 * Without a URL of its own, the URL is formed for PostgreSQL's JDBC driver from host, port and database.
 */
public class ConnectionBuilder {
    private String host = "";
    private String database = "";
    private String port = "";
    private String user = "";
    private String schema = "";
    private String driver = "";
    private String url = "";
    /**
     * May stay null; it is sent as an empty password when the connection opens.
     */
    private char[] password;
    /** The user name that stands for "$u" in the table prefix. */
    private String owner = "";
    /** The table that the connection is opened for, if any. */
    private String table = "";

    public ConnectionBuilder() {
    }

    /** A connection given by the start-up profile: server, user, table, table owner, password and database. */
    public ConnectionBuilder(String host, String user, String table, String owner, char[] password, String database) {
        // Null texts become "", so jdbcUrl and the isEmpty checks never meet null.
        this.host = text(host);
        this.user = text(user);
        this.table = text(table);
        this.owner = text(owner);
        // The caller's array is kept, not copied, so clearing it afterwards clears the password
        // here too.
        this.password = password;
        this.database = text(database);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = text(host);
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = text(database);
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = text(port);
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = text(user);
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = text(schema);
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = text(driver);
    }

    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] password) {
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = text(url);
    }

    /** The JDBC URL: the one given, else PostgreSQL's form of host, port and database. */
    String jdbcUrl() {
        if (!url.isEmpty()) {
            return url;
        }
        return "jdbc:postgresql://" + host + (port.isEmpty() ? "" : ":" + port) + "/" + database;
    }

    /** Opens the connection, loading the named driver class first. */
    public SqlConnection openConnection() throws SQLException {
        if (!driver.isEmpty()) {
            try {
                // Loading the class lets the driver register itself with DriverManager. A class
                // that can't be found becomes an SQLException whose message is the class name.
                Class.forName(driver);
            } catch (ClassNotFoundException e) {
                throw new SQLException(driver, e);
            }
        }
        Connection connection = DriverManager.getConnection(jdbcUrl(), user,
                password == null ? "" : String.valueOf(password));
        if (!schema.isEmpty()) {
            // The schema is set only when one is given; otherwise the driver's default stays.
            connection.setSchema(schema);
        }
        // The builder's text (user@URL) is handed as the second argument; it holds no password.
        SqlConnection result = new SqlConnection(connection, toString(), database, Collections.<String>emptySet(),
                Collections.<String, String>emptyMap(), owner, null);
        if (!table.isEmpty()) {
            // A table is set only when one is given.
            result.setTableName(table);
        }
        return result;
    }

    /** The opened connection, or null when it can't be opened (the error is shown). */
    public SqlConnection getConnection() {
        try {
            return openConnection();
        } catch (SQLException e) {
            DbFactory.showError(e);
            return null;
        }
    }

    public SqlConnection build() {
        // Like getConnection, this gives null when the connection can't be opened.
        return getConnection();
    }

    @Override
    public String toString() {
        // The password never enters this text.
        return user + "@" + jdbcUrl();
    }
}
