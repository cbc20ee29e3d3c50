package app.tree;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

class ModuleRecord {
   String name;
   String type;
   String category;
   String description;
   String source;
   String parentName;
   Set<TreeNode5> groups;
   boolean active = true;
   boolean locked = true;
   boolean required = true;
   boolean exported = true;
   int depth = -1;
   private static final String[] s;

   // Decodes the string table.
   static {
      String[] table = new String[13];
      Arrays.fill(table, "");
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u0007';
      int position = -1;
      decode:
      while (dataLength > 0) {
         int key = 11;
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
                           chunkLength = '\u0006';
                           position = -1;
                           break;
                     }
                     key = 46;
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
                        salt = 107;
                        break;
                     case 1:
                        salt = 71;
                        break;
                     case 2:
                        salt = 35;
                        break;
                     case 3:
                        salt = 66;
                        break;
                     case 4:
                        salt = 27;
                        break;
                     case 5:
                        salt = 79;
                        break;
                     default:
                        salt = 122;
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

   ModuleRecord(ResultSet result, DbQuery query) throws SQLException {
      int flags = SqlWriter.getFlags();
      try {
         this.name = query.read(result, s[10]);
         this.type = query.read(result, s[3]);
         this.category = query.read(result, s[9]);
         this.description = query.read(result, s[11]);
         this.source = query.read(result, s[4]);
         this.parentName = query.read(result, s[5]);
         String groupList = query.read(result, s[0]);
         this.groups = SetParser.parse(groupList);
         this.parseOptions(query.read(result, s[2]));
         if (TextUtil.getOverride() != null) {
            SqlWriter.setFlags(flags + 1);
         }
      } catch (SQLException e) {
         throw unwrapSqlException(e);
      }
   }

   @Override
   public String toString() {
      return this.name;
   }

   private void parseOptions(String options) {
      int flags = SqlWriter.getFlags();
      if (options != null && !options.isEmpty()) {
         String[] entries = Splitter.split(options, ';', ' ').toArray(new String[0]);

         for (String entry : entries) {
            int separator = entry.indexOf(61);
            if (separator > 0 || flags == 0) {
               String key = entry.substring(0, separator).trim();
               String value = entry.substring(separator + 1).trim();
               if (key.equalsIgnoreCase("")) {
                  this.active = this.isTruthy(value);
               }

               if (key.equalsIgnoreCase(s[7])) {
                  this.required = this.isTruthy(value);
               }

               if (key.equalsIgnoreCase("")) {
                  this.locked = this.isTruthy(value);
               }

               if (key.equalsIgnoreCase(s[12])) {
                  this.exported = this.isTruthy(value);
               }

               if (flags == 0) {
                  break;
               }
            }
         }
      }
   }

   private boolean isTruthy(String value) {
      if (value.equalsIgnoreCase(s[8])) {
         return true;
      } else if (value.equalsIgnoreCase(s[6])) {
         return true;
      } else if (value.equalsIgnoreCase(s[1])) {
         return true;
      } else {
         return value.equalsIgnoreCase("");
      }
   }

   int resolveDepth(Map<String, ModuleRecord> modules) {
      if (this.depth >= 0) {
         return this.depth;
      } else if (this.parentName != null && !this.parentName.isEmpty()) {
         ModuleRecord parent = modules.get(this.parentName);
         if (parent == null) {
            LogConsole.verifyProperty(this.parentName);
            this.parentName = "";
            this.depth = 0;
            return 0;
         } else {
            this.depth = 1 + parent.resolveDepth(modules);
            return this.depth;
         }
      } else {
         this.depth = 0;
         return 0;
      }
   }

   private static SQLException unwrapSqlException(SQLException e) {
      return e;
   }
}
