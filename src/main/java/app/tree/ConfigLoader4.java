package app.tree;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ConfigLoader4 {
   private static final Set<CatalogKey> excluded;
   private static final String[] labels;

   public static void loadConfig(Node2 root) {
      boolean once = CatalogItemBase.isUnflagged();
      if (root == null) {
         return;
      }

      Iterator iterator = root.getElementsByTag(labels[3]).iterator();
      while(true) {
         if (iterator.hasNext()) {
            Node2 node = (Node2)iterator.next();
            collectTypes(node);
            if (once) {
               break;
            }

            if (!once) {
               continue;
            }
         }

         iterator = root.getElementsByTag(labels[5]).iterator();
         break;
      }

      while(true) {
         if (iterator.hasNext()) {
            Node2 node = (Node2)iterator.next();
            registerEntries(node);
            if (once) {
               break;
            }

            if (!once) {
               continue;
            }
         }

         iterator = root.getElementsByTag(labels[2]).iterator();
         break;
      }

      while(true) {
         if (iterator.hasNext()) {
            Node2 node = (Node2)iterator.next();
            applyOptions(node);
            if (once) {
               break;
            }

            if (!once) {
               continue;
            }
         }

         iterator = root.getElementsByTag(labels[6]).iterator();
         break;
      }

      while(true) {
         if (iterator.hasNext()) {
            Node2 node = (Node2)iterator.next();
            applyOptions(node);
            if (once) {
               break;
            }

            if (!once) {
               continue;
            }
         }

         iterator = root.getElementsByTag(labels[0]).iterator();
         break;
      }

      while(iterator.hasNext()) {
         Node2 node = (Node2)iterator.next();
         applyFilters(node);
         if (once) {
            break;
         }
      }

   }

   private static void applyOptions(Node2 root) {
      boolean once = CatalogItemBase.getFlag();
      if (root == null) {
         return;
      }

      DefinitionRegistry registry = ResourceHub.getMainService();
      Iterator iterator = root.getElementsByTag(labels[7]).iterator();

      while(true) {
         if (iterator.hasNext()) {
            Node2 node = (Node2)iterator.next();
            registry.removeNode(node.getAttr(""));
            if (!once) {
               break;
            }

            if (once) {
               continue;
            }
         }

         iterator = root.getElementsByTag(labels[1]).iterator();
         break;
      }

      while(iterator.hasNext()) {
         Node2 node = (Node2)iterator.next();
         registry.markFlagged(node.getAttr(""));
         if (!once) {
            break;
         }
      }

   }

   private static void collectTypes(Node2 root) {
      boolean once = CatalogItemBase.isUnflagged();
      if (root == null) {
         return;
      }

      for (Node2 node : root.getElementsByTag(labels[7])) {
         String name = node.getAttr("");
         CatalogKey axis = name == null ? null : NameRegistry.find(name);
         if (axis != null) {
            excluded.add(axis);
         }
         if (once) {
            break;
         }
      }
   }

   private static void registerEntries(Node2 root) {
      boolean once = CatalogItemBase.isUnflagged();
      if (root == null) {
         return;
      }

      for (Node2 node : root.getElementsByTag(labels[8])) {
         ThreatCatalog.remove2(node.getAttr(""));
         if (once) {
            break;
         }
      }
   }

   private static void applyFilters(Node2 root) {
      boolean once = CatalogItemBase.isUnflagged();
      if (root == null) {
         return;
      }

      String groupId = root.getAttr(labels[4]);
      if (groupId == null) {
         return;
      }

      Catalog group = Catalog.findByAlias(groupId);
      if (group == null) {
         return;
      }

      for (Node2 node : root.getElementsByTag(labels[7])) {
         group.removeByName(node.getAttr(""));
         if (once) {
            break;
         }
      }
   }

   public static boolean isAllowed(CatalogKey type) {
      return !excluded.contains(type);
   }

   public static void load(File path) throws IOException, LocalizedException {
      Node2 root = DocumentLoader.loadFile(path);
      loadConfig(root);
   }

   // Decodes the obfuscated string table.
   static {
      String[] decoded = new String[9];
      Arrays.fill(decoded, "");
      int count = 0;
      String source = "";
      int sourceLength = source.length();
      char chunkLen = '\u0010';
      int pos = -1;
      l1: while (sourceLength > 0) {
         int seed = 121;
         pos++;
         String chunk = source.substring(pos, pos + chunkLen);
         int state = -1;
         while (true) {
            int mode = state;
            int startState = state;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int k = 0;
            int n = charCount;
            char[] chars1 = chars;
            int seed2 = seed;
            int flag;
            if (charCount <= 1) {
               flag = 0;
            } else {
               flag = 1;
            }
            while (true) {
               if (flag != 0) {
                  int n2 = n;
                  char[] chars2 = chars1;
                  int idx = seed2;
                  n = n2;
                  if (n2 <= k) {
                     String value = new String(chars1).intern();
                     int len = n;
                     switch (mode) {
                        case 0:
                           decoded[count++] = value;
                           if ((pos += chunkLen) < sourceLength) {
                              chunkLen = source.charAt(pos);
                              break;
                           }
                           break l1;
                        default:
                           decoded[count++] = value;
                           if ((pos += chunkLen) < sourceLength) {
                              chunkLen = source.charAt(pos);
                              continue l1;
                           }
                           source = "";
                           sourceLength = "".length();
                           chunkLen = '\u0006';
                           pos = -1;
                           break;
                     }
                     seed = 45;
                     pos++;
                     chunk = source.substring(pos, pos + chunkLen);
                     state = 0;
                     break;
                  }
                  flag = 0;
                  continue;
               }
               int key = seed2;
               char[] chars2b = chars1;
               int index = k;
               while (true) {
                  char[] target = chars2b;
                  int targetIndex = index;
                  int keyA = key;
                  char ch = chars2b[index];
                  int mask;
                  switch (k % 7) {
                     case 0:
                        mask = 124;
                        break;
                     case 1:
                        mask = 102;
                        break;
                     case 2:
                        mask = 65;
                        break;
                     case 3:
                        mask = 99;
                        break;
                     case 4:
                        mask = 82;
                        break;
                     case 5:
                        mask = 40;
                        break;
                     default:
                        mask = 17;
                        break;
                  }
                  target[targetIndex] = (char) (ch ^ (keyA ^ mask));
                  k++;
                  if (seed2 != 0) {
                     flag = 1;
                     break;
                  }
                  key = seed2;
                  chars2b = chars1;
                  index = seed2;
               }
            }
         }
      }
      labels = decoded;
      excluded = new HashSet<>();
   }
}
