package app.tree;

import java.awt.GraphicsConfiguration;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class SqlConnection
{

    public SqlConnection(Connection conn, String name, String catalog, Collection<String> allowedNames, Map<String, String> aliases, String owner, String tablePrefix)
    {
        this.connection = conn;
        this.name = name;
        this.catalog = catalog;
        this.allowedNames = allowedNames;
        this.aliases = aliases;
        this.userName = owner;
        this.tablePrefix = tablePrefix;
    }

    public Connection getConnection()
    {
        return connection;
    }

    public Statement createStatement() throws SQLException
    {
        return connection.createStatement();
    }

    void setAutoCommit(boolean b) throws SQLException
    {
        connection.setAutoCommit(b);
    }

    public void commit() throws SQLException
    {
        connection.commit();
    }

    void rollback() throws SQLException
    {
        connection.rollback();
    }

    public void close() throws SQLException
    {
        connection.close();
    }

    String resolveAlias(String fullName)
    {
        String alias = aliases.get(fullName);
        if (alias == null || alias.isEmpty())
        {
            alias = fullName;
        }
	    return alias;
    }

    @Override
    public String toString()
    {
        String result = this.name;
        if (tableName != null)
            result = String.format(strings[12], result, tableName);
        return result;
    }

    public String filterName(String name)
    {
        return allowedNames.contains(name) ? name + "" : name; 
    }

    public VersionNumber getSchema()
    {
		if (cachedSchema == null)
            loadSchema();
		if (cachedSchema == null)
			cachedSchema = new VersionNumber("");
		return cachedSchema;
	}

    private void loadSchema()
    {
        DbQuery query = DbFactory.getTable(strings[19]);
        if (!tableExists(query))
        {
            cachedSchema = DbFactory.defaultVersion;
            return;
        }
        String name;
        String value;
        try
        {
            ResultSet rs = query.selectRows(this);
            while (rs.next())
            {
                name = query.readColumn(rs, strings[14]);
                value = query.readColumn(rs, strings[7]);
                if (name.equalsIgnoreCase(strings[5]))
                {
                    if (!value.isEmpty())
                        cachedSchema = new VersionNumber(value);
                    break;
                }
            }
        }
        catch (SQLException e)
        {
            DebugLog.logPair(strings[16], e.toString());
        }
    }

    void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    String getTableName()
    {
        return tableName;
    }

    boolean isAvailable()
    {
    	if (checked == null)
    	{
    		try
    		{
                DbQuery query = DbFactory.getTable(strings[10]);
    			if (tableExists(query))
    			{
    	    		connection.createStatement().executeQuery(strings[6] + fullTableName(query));
    	    		checked = true;
	    		}
                else checked = !DbFactory.isLegacy();
    		}
    		catch (SQLException e)
    		{
    			checked = false;
    		}
    	}
    	return checked;
    }

    String chooseTable(GraphicsConfiguration gc)
    {
    	DbQuery query = DbFactory.getTable(SqlConnection.strings[13]);
    	if (!tableExists(query))
    		return null;
 		List<Entry> entries = new ArrayList<Entry>();
        try
		{
            ResultSet rs = connection.createStatement().executeQuery(SqlConnection.strings[20] + fullTableName(query));
            while (rs.next())
            {
                String value = query.readColumn(rs, SqlConnection.strings[4]);
                String desc = query.readColumn(rs, SqlConnection.strings[8]);
                entries.add(new Entry(value, desc));
            }
		}
		catch (SQLException e)
		{
            DebugLog.info(SqlConnection.strings[9] + e.getMessage());
            return null;
		}
    	if (entries.isEmpty())
    	{
            return null;
		}
		ItemTreePanel2 itemPanel = new ItemTreePanel2(toString(), entries);
        RequestSender dlg = new RequestSender(TextUtil.translate(SqlConnection.strings[2]), new JScrollPane(itemPanel), gc);
		int result = dlg.showDialog();
		if (result != JOptionPane.OK_OPTION)
			return null;
		Entry tag = itemPanel.getSelected();
        if (tag == null)
            return null;
        return tag.getValue();
    }

    public boolean tableExists(DbQuery query)
    {
        if (query == null)
            return false;
        if (knownTables.isEmpty())
        {
            try
            {
                ResultSet rs = connection.getMetaData().getTables(null, null, "", new String[]{SqlConnection.strings[17]});
                while (rs.next())
                {
                    String tableName = rs.getString(SqlConnection.strings[21]);
                    knownTables.add(tableName);
                }
            }
            catch (SQLException e)
            {
            }
        }
        String tableName = fullTableName(query);
        return knownTables.contains(tableName);
    }

    public boolean checkTable(String tableName)
    {
        DbQuery query = DbFactory.getTable(tableName);
        if (query == null)
            DebugLog.logPair(SqlConnection.strings[3], SqlConnection.strings[15] + tableName);
        return tableExists(query);
    }

    public boolean isTableMissing(String tableName)
    {
        DbQuery query = DbFactory.getTable(tableName);
        if (query == null)
            DebugLog.logPair(SqlConnection.strings[0], SqlConnection.strings[1] + tableName);
        if (query == null)
            return true;
        return !(tableExists(query));
    }

    String fullTableName(DbQuery query)
    {
        if (query == null)
            return SqlConnection.strings[11];
        if (tablePrefix == null)
            tablePrefix = resolvePrefix();
        return tablePrefix == null ? query.getName() : tablePrefix + query.getName();
    }

    /**
     * Expands macros in the table prefix string ("$u" => userName). Conversion should be 
     * done only once.
     */
    private String resolvePrefix()
    {
        String result;
        String s = TextUtil.lookupOrDefault(SqlConnection.strings[18], "");
        if (s.indexOf(36) < 0)
            return s;
        result = "";
        try
        {
            for (int i=0; i<s.length(); )
            {
                char c = s.charAt(i++);
                if (c == '$')
                {
                    c = s.charAt(i++);
                    if (c == 'u')
                        result = result + userName;
                    else result = result + '$' + c;
                }
                else result = result + c;
            }
            return result;
        }
        catch (Exception e)
        {
            return s;
        }
    }

    private final Connection connection;
    private final String name; // name of the connection
    private final String catalog;
    private String tableName; // optional name of the current table.
    private final Set<String> knownTables = new HashSet<String>();
    private VersionNumber cachedSchema = null;
    private String tablePrefix; // optional table name prefix. Can contain "$u" - macro to be replaced by userName.
    private Boolean checked;
    private final Collection<String> allowedNames;
    private final Map<String, String> aliases;
    private String userName = ""; // user name substituted for "$u" in the table prefix

    private static final String[] strings;

    static
    {
        // decodes the string table, stored in two blocks with different keys
        int[] mask = {37, 40, 80, 109, 103, 72, 60};
        String[] decoded = new String[22];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\f';
        int key = 49;
        boolean lastBlock = false;
        int pos = -1;
        while (dataLength > 0)
        {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do
            {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength)
            {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            data = "";
            dataLength = "".length();
            partLength = '\u000e';
            key = 8;
            lastBlock = true;
            pos = -1;
        }
        strings = decoded;
    }
}
