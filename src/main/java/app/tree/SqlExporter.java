package app.tree;

import java.awt.GraphicsConfiguration;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SqlExporter
{
  private final Workspace context;
  private final Catalog table;
  private final String tableName;

  public SqlExporter(Workspace context, Catalog table)
  {
    this.context = context;
    this.table = table;
    this.tableName = sanitizeName(table);
  }

  private String sanitizeName(Catalog table)
  {
    int flag = SqlWriter.nextFlag();

    StringBuilder sb = new StringBuilder();

    for(char ch: table.getName().toCharArray())
    {
      if(Character.isLetterOrDigit(ch))
      {
        sb.append(ch);

        if(flag != 0)
        {
          sb.append('_');
        }
      }
      else
      {
        sb.append('_');
      }

      if(flag != 0)
      {
        break;
      }
    }

    return sb.toString();
  }

  public void export(SqlConnection sqlConn, List<NodeGroup> nodeGroups, List<Record> sources, GraphicsConfiguration graphicsConfiguration)
  {
    if(nodeGroups == null || nodeGroups.size() == 0)
    {
      nodeGroups = context.getDocuments().flatten();
    }
    
    if(sources == null || sources.size() == 0)
    {
      sources = new ArrayList<Record>();

      sources.add(null);

      sources.addAll(context.getBuffers().getItems());
    }

    boolean inTransaction = false;

    try
    {
      if(sqlConn == null)
      {
        sqlConn = openConnection(context, table.toString(), graphicsConfiguration);
      }

      if(sqlConn == null)
      {
        return;
      }

      ExportLog.startBlock();

      sqlConn.setAutoCommit(false);

      inTransaction = true;

      exportTables(sqlConn, nodeGroups, sources);

      DebugLog.info(strings[12]);

      sqlConn.commit();

      inTransaction = false;
    }
    catch(SQLException ex)
    {
      DbFactory.showError(ex);
    }
    catch(Exception ex)
    {
      DebugLog.unwrap(ex);

      DialogReporter.reportFault(strings[16], context, ex.getMessage());
    }

    ExportLog.endBlock();

    try
    {
      if(inTransaction)
      {
        sqlConn.rollback();
      }

      sqlConn.close();
    }
    catch(Exception ex)
    {
      // errors while closing are ignored
    }
  }

  private void exportTables(SqlConnection sqlConn, List<NodeGroup> nodeGroups, List<Record> buffers) throws SQLException
  {
    Statement stmt = sqlConn.createStatement();

    DbFactory.execute(sqlConn, stmt, strings[7]);

    int flag = SqlWriter.nextFlag();

    DbFactory.execute(sqlConn, stmt, strings[17]);

    for(Node referanceNode: table.getItems())
    {
      if((referanceNode.getClass() == ConfigNode.class) || (referanceNode.getClass() == AliasNode.class))
      {
        exportTableSet(sqlConn, nodeGroups, buffers, referanceNode.getBody());
      }

      if(flag != 0)
      {
        break;
      }
    }
  }

  private void exportTableSet(SqlConnection sqlConn, List<NodeGroup> nodeGroups, List<Record> buffers, Node referenceNode) throws SQLException
  {
    int flag = SqlWriter.nextFlag();

    for(NodeGroup nodeGroup: nodeGroups)
    {
      CachingRule row = context.getRenderedSource(table, nodeGroup);

      exportTableTree(sqlConn, row, buffers, referenceNode);

      if(flag != 0)
      {
        break;
      }
    }
  }

  private void exportTableTree(SqlConnection sqlConn, CachingRule row, List<Record> buffers, Node referenceNode) throws SQLException
  {
    int flag = SqlWriter.getFlag();

    writeRecord(sqlConn, row, referenceNode, buffers);

    for(Node childNode: referenceNode.getChildren())
    {
      if((childNode.getClass() == ConfigNode.class) || (childNode.getClass() == AliasNode.class))
      {
        exportTableTree(sqlConn, row, buffers, childNode.getBody());
      }

      if(flag == 0)
      {
        break;
      }
    }
  }

  private void writeRecord(SqlConnection sqlConn, CachingRule row, Node referenceNode, List<Record> buffers) throws SQLException
  {
    SqlWriter sqlWriter = new SqlWriter(sqlConn, strings[20]);

    int flag = SqlWriter.nextFlag();

    NodeGroup nodeGroup = row.getScope();

    LabelSet labelSet = row.lookupGroup(referenceNode);

    sqlWriter.set(strings[10], tableName);

    sqlWriter.set(strings[0], referenceNode.getKey());

    sqlWriter.set(strings[19], nodeGroup.getName());

    Iterator<Record> iterator = buffers.iterator();

    while(true)
    {
      if(!iterator.hasNext())
      {
        sqlWriter.finish();

        break;
      }

      Record buffer = iterator.next();

      // leaving here skips finishing the batch
      if(flag != 0)
      {
        break;
      }

      if(Record.isNone(buffer))
      {
        continue;
      }

      sqlWriter.set(strings[3], buffer.getTitle());

      String dataValue;

      if((referenceNode.getClass() == ConfigNode.class) || (referenceNode.getClass() == AliasNode.class))
      {
        ConfigNode configNode = referenceNode.getBody();

        if(!configNode.isReady())
        {
          CellValue dataRef = context.getHistory().getFieldRecord(row.getScope(), buffer, configNode);

          dataValue = dataRef.getText();
        }
        else
        {
          double grade = configNode.score(row, buffer);

          if(grade < 0.0d)
          {
            dataValue = "";
          }
          else
          {
            dataValue = Formatter.format(grade);
          }
        }
      }
      else
      {
        dataValue = referenceNode.resolveMode(row, buffer).getText();
      }

      sqlWriter.set(strings[13], dataValue);

      String groupLabel;

      if(labelSet != null)
      {
        groupLabel = labelSet.label(buffer);
      }
      else
      {
        groupLabel = null;
      }

      sqlWriter.set(strings[14], groupLabel);

      sqlWriter.addRow();
    }

    sqlWriter = new SqlWriter(sqlConn, strings[4]);

    sqlWriter.set(strings[1], tableName);

    sqlWriter.set(strings[18], referenceNode.getKey());

    sqlWriter.set(strings[15], nodeGroup.getName());

    sqlWriter.set(strings[8], strings[5]);

    Decision decision = nodeGroup.getDefaultFunction().decide(referenceNode);

    if(decision == Decision.NO)
    {
      sqlWriter.set(strings[6], strings[9]);
    }

    if((decision != Decision.NO) || (flag != 0))
    {
      boolean applicable = row.isApplicable(referenceNode);

      if(applicable)
      {
        sqlWriter.set(strings[11], "");
      }

      if((!applicable) || (flag != 0))
      {
        sqlWriter.set(strings[11], strings[2]);
      }
    }

    sqlWriter.run();
  }

  private static SqlConnection openConnection(Workspace context, String tableName, GraphicsConfiguration graphicsConfiguration)
  {
    ConnectionBuilder builder;

    try
    {
      builder = new ConnectionBuilder();

      builder = ConnectionPanel.showDialog(builder, tableName, graphicsConfiguration);
    }
    catch(ConnectionException ex)
    {
      return null;
    }

    if(builder == null)
    {
      return null;
    }

    SqlConnection sqlConn = builder.getConnection();

    if(sqlConn != null)
    {
      sqlConn.setTableName(context.getName2());
    }

    return sqlConn;
  }

  private static final String[] strings;

  // decodes the string table
  static
  {
    String[] strs = new String[21];
    Arrays.fill(strs, "");
    int i = 0;
    String str = "";
    int l = str.length();
    char c = '\u0007';
    int n = -1;
    int key = 38;
    boolean lastPart = false;
    while (l > 0)
    {
      n++;
      char[] ac = str.substring(n, n + c).toCharArray();
      int j = 0;
      do
      {
        int mask;
        switch(j % 7)
        {
        case 0 : mask = 47; break;
        case 1 : mask = 99; break;
        case 2 : mask = 103; break;
        case 3 : mask = 38; break;
        case 4 : mask = 21; break;
        case 5 : mask = 31; break;
        default : mask = 49; break;
        }

        ac[j] = (char)(ac[j] ^ (key ^ mask));

        j++;
      }
      while(j < ac.length);

      strs[i++] = new String(ac).intern();

      n += c;

      if(n < l)
      {
        c = str.charAt(n);
        continue;
      }

      if(lastPart)
      {
        break;
      }

      str = "";
      l = str.length();
      c = '\u0006';
      n = -1;
      key = 30;
      lastPart = true;
    }
    strings = strs;
  }
}
