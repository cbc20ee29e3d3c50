package app.tree;

import java.awt.GraphicsConfiguration;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class SchemaLoader {
   private static final String[] s;

   // Decodes the string table.
   static {
      String[] table = new String[22];
      Arrays.fill(table, "");
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u0004';
      int position = -1;
      decode:
      while (dataLength > 0) {
         int key = 8;
         position++;
         String chunk = data.substring(position, position + chunkLength);
         int nextMode = -1;
         while (true) {
            int mode = nextMode;
            char[] chars = chunk.toCharArray();
            int end = chars.length;
            int index = 0;
            int chunkKey = key;
            int decoded;
            if (end <= 1) {
               decoded = 0;
            } else {
               decoded = 1;
            }
            while (true) {
               if (decoded != 0) {
                  if (end <= index) {
                     String value = new String(chars).intern();
                     switch (mode) {
                        case 0:
                           table[count++] = value;
                           if ((position += chunkLength) < dataLength) {
                              chunkLength = data.charAt(position);
                              break;
                           }
                           break decode;
                        default:
                           table[count++] = value;
                           if ((position += chunkLength) < dataLength) {
                              chunkLength = data.charAt(position);
                              continue decode;
                           }
                           data = "";
                           dataLength = "".length();
                           chunkLength = '\u0004';
                           position = -1;
                           break;
                     }
                     key = 88;
                     position++;
                     chunk = data.substring(position, position + chunkLength);
                     nextMode = 0;
                     break;
                  }
                  decoded = 0;
                  continue;
               }
               int mask = chunkKey;
               int target = index;
               while (true) {
                  char original = chars[target];
                  int salt;
                  switch (index % 7) {
                     case 0:
                        salt = 114;
                        break;
                     case 1:
                        salt = 7;
                        break;
                     case 2:
                        salt = 68;
                        break;
                     case 3:
                        salt = 24;
                        break;
                     case 4:
                        salt = 24;
                        break;
                     case 5:
                        salt = 80;
                        break;
                     default:
                        salt = 25;
                        break;
                  }
                  chars[target] = (char) (original ^ (mask ^ salt));
                  index++;
                  if (chunkKey != 0) {
                     decoded = 1;
                     break;
                  }
                  mask = chunkKey;
                  target = chunkKey;
               }
            }
         }
      }
      s = table;
   }

   public SchemaLoader() {
   }

   public static void bootstrapFromDialog(boolean option, GraphicsConfiguration configuration) {
      try {
         ConnectionBuilder builder = ConnectionDialog.show(new ConnectionBuilder(), ResourceHub.getPrimaryName(), configuration);
         if (builder != null) {
            bootstrap(builder, option);
         }
      } catch (CancelException e) {
      }
   }

   public static void bootstrap(ConnectionBuilder builder, boolean option) {
      SqlConnection connection = null;

      try {
         if (builder != null) {
            connection = builder.openConnection();
            if (connection != null && connection.getConnection() != null) {
               LogConsole.logTotal(s[7] + connection + s[0], new SqlWriter[0]);
               loadTypes(connection);
               loadGroups(connection);
               loadRoles(connection);
               reserve(connection, option);
               DialogReporter.showInfo(((StatusView) null).describe(), TextUtil.lookup(s[18]), connection.toString());
               return;
            }

            return;
         }
      } catch (SQLException e) {
         DbFactory.showError(e);
         return;
      } catch (Exception e) {
         DebugLog.unwrap(e);
         DialogReporter.reportFault(TextUtil.lookup(s[19]), e.getMessage());
         return;
      } finally {
         try {
            connection.close();
         } catch (Exception e) {
         }
      }
   }

   private static void loadTypes(SqlConnection connection) throws SQLException {
      int level = SqlWriter.getLevel();
      DefinitionRegistry registry = ResourceHub.getMainService();
      DbQuery query = DbFactory.getTable(s[2]);
      if (query == null) {
         return;
      }
      ResultSet rows = query.query(connection, null, null, connection.filterName(s[11]) + s[1]);

      while (rows.next()) {
         String name = query.read(rows, s[6]);
         String parentName = query.read(rows, s[5]);
         String label = query.read(rows, s[3]);
         TreeNode5 parent = ErrorReporter.findTag(parentName);
         if (parent == null && level == 0) {
            continue;
         }

         TreeNode5 existing = registry.find(name);
         if (existing != null) {
            LogConsole.logTotal(s[15] + TextUtil.format(s[14], name), new SqlWriter[0]);
            if (level == 0) {
               continue;
            }
         }

         TreeNode5 node = new TreeNode5(name, label, parent);
         node.mark();
         registry.addNode(parent, node);
         if (level != 0) {
            break;
         }
      }
   }

   private static void loadGroups(SqlConnection connection) throws SQLException {
      int level = SqlWriter.getLevel();
      DbQuery query = DbFactory.getTable(s[10]);
      if (query == null) {
         return;
      }
      ResultSet rows = query.query(connection, null, null, connection.filterName(s[12]) + s[4]);

      while (rows.next()) {
         String name = query.read(rows, s[20]);
         String parentName = query.read(rows, s[13]);
         String label = query.read(rows, s[8]);
         Footnote parent = ItemRegistry.find(parentName);
         if (parent == null) {
            LogConsole.logWarningObject(parentName, null, 0);
            if (level == 0) {
               continue;
            }
         }

         Footnote existing = ItemRegistry.find(name);
         if (existing != null) {
            LogConsole.logTotal(s[16] + TextUtil.format(s[9], name), new SqlWriter[0]);
            if (level == 0) {
               continue;
            }
         }

         Footnote node = new Footnote(name, label, parent, parent.getScopeId());
         node.mark();
         ItemRegistry.link(parent, node);
         if (level != 0) {
            break;
         }
      }
   }

   private static void loadRoles(SqlConnection connection) throws SQLException {
      int flags = SqlWriter.getFlags();
      DbQuery query = DbFactory.getTable(s[21]);
      if (query == null) {
         return;
      }
      ResultSet rows = query.query(connection, null, null, connection.filterName(s[12]) + s[4]);

      while (rows.next()) {
         String name = query.read(rows, s[20]);
         String parentName = query.read(rows, s[13]);
         String label = query.read(rows, s[8]);
         ThreatEntry parent = ErrorReporter.findEntry(parentName);
         if (parent == null && flags != 0) {
            continue;
         }

         ThreatEntry existing = ThreatCatalog.find(name);
         if (existing != null) {
            LogConsole.logTotal(s[16] + TextUtil.format(s[17], name), new SqlWriter[0]);
            if (flags != 0) {
               continue;
            }
         }

         ThreatEntry entry = new ThreatEntry(name, label, parent);
         entry.markRegistered();
         ThreatCatalog.register(entry);
         if (flags == 0) {
            break;
         }
      }
   }

   private static void reserve(SqlConnection connection, boolean option) {
   }
}
