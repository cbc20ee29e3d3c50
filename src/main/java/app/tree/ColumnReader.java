package app.tree;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Reads the columns of a result row for the loaders, an SQL NULL as an empty text. */
public class ColumnReader {

    public String getString(ResultSet row, String column) throws SQLException {
        String value = row.getString(column);
        // An SQL NULL and an empty text both read as "".
        return value == null ? "" : value;
    }
}
