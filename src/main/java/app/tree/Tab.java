package app.tree;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Tab {
   private static final String[] texts;
   private final Workspace owner;
   private String name;
   private String value;
   private String extra;
   private final Map<NodeGroup, Assignment> styles;
   public static final Color accent = new Color(50, 200, 255);

   // texts are stored XOR-masked in two blobs of length-prefixed parts
   static {
      String[] decoded = new String[12];
      Arrays.fill(decoded, "");
      int count = 0;
      String blob = "";
      int blobLength = blob.length();
      char partLength = '\u0005';
      int pos = -1;
      int key = 40;
      boolean lastBlob = false;

      while (blobLength > 0) {
         pos++;
         char[] chars = blob.substring(pos, pos + partLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 28;
               break;
            case 1:
               mask = 52;
               break;
            case 2:
               mask = 76;
               break;
            case 3:
               mask = 96;
               break;
            case 4:
               mask = 3;
               break;
            case 5:
               mask = 1;
               break;
            default:
               mask = 53;
               break;
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while(index < chars.length);

         decoded[count++] = new String(chars).intern();
         pos += partLength;
         if(pos < blobLength) {
            partLength = blob.charAt(pos);
            continue;
         }

         if(lastBlob) {
            break;
         }

         blob = "";
         blobLength = blob.length();
         partLength = '\u0003';
         pos = -1;
         key = 96;
         lastBlob = true;
      }

      texts = decoded;
   }


   public Tab(Workspace owner) {
      this.name = "";
      this.styles = new HashMap();
      this.owner = owner;
   }

   public void set(String name, String value) {
      this.name = name;
      this.value = value;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setValue(String value) {
      this.value = value;
   }

   public void setExtra(String extra) {
      this.extra = extra;
   }

   public String getName() {
      return this.name;
   }

   private String nameFor(boolean nameOnly) {
      if(nameOnly) {
         int index = this.owner.getTabs().indexOf(this);
         return texts[7] + index;
      } else {
         return this.name;
      }
   }

   public String getValue() {
      return this.value;
   }

   public String getExtra() {
      return this.extra;
   }

   public String toString() {
      return String.format(texts[6], new Object[]{this.name, this.value});
   }

   public Assignment styleFor(NodeGroup group) {
      if(group == null) {
         group = this.owner.getDocuments().getRoot();
      }

      Assignment assignment = (Assignment)this.styles.get(group);
      if(assignment == null) {
         assignment = new Assignment(group);
         this.styles.put(group, assignment);
      }

      return assignment;
   }

   public void save(CompactXmlWriter writer, boolean nameOnly) {
      int flag = Workspace.getDepth();
      writer.name(texts[0]);
      writer.stringProperty("", this.nameFor(nameOnly));
      if(!nameOnly) {
         writer.nullProperty(this.value);
         writer.element(texts[4], this.extra);
      }

      Iterator groups = this.owner.getAllDocuments().iterator();

      while(groups.hasNext()) {
         NodeGroup group = (NodeGroup)groups.next();
         writer.name(texts[2]);
         writer.stringProperty("", group.getDisplayName(nameOnly));
         Assignment assignment = this.styleFor(group);
         writer.name(texts[11]);
         if(flag != 0) {
            return;
         }

         Iterator items = ResourceHub.getCachedItems().iterator();
         while(items.hasNext()) {
            TreeItem2 item = (TreeItem2)items.next();
            if(!assignment.isAssigned(item)) {
               writer.writeStringProperty("", item.getKey());
            }
         }

         writer.value(texts[5]);
         Iterator sources = this.owner.getSourceList().iterator();

         while(sources.hasNext()) {
            Catalog catalog = (Catalog)sources.next();
            if(assignment.isAssigned(catalog)) {
               continue;
            }

            writer.name(texts[9]);
            writer.stringProperty("", catalog.getName());
            Iterator catalogItems = catalog.getItems().iterator();

            while(catalogItems.hasNext()) {
               Node catalogItem = (Node)catalogItems.next();
               if(!assignment.isAssigned(catalogItem)) {
                  writer.writeStringProperty("", catalogItem.getKey());
               }
            }

            writer.value(texts[10]);
         }

         writer.value(texts[8]);
      }

      writer.value(texts[3]);
   }

   public void load(Node2 node) {
      int flag = Workspace.getFlag();
      Iterator iterator = node.getElementsByTag(texts[8]).iterator();

      while(iterator.hasNext()) {
         Node2 styleNode = (Node2)iterator.next();
         String name = styleNode.getAttr("");
         if(name == null && flag != 0) {
            continue;
         }
         NodeGroup documentGroup = this.owner.findDocument(name);
         if(documentGroup == null && flag != 0) {
            continue;
         }
         Assignment assignment = this.styleFor(documentGroup);
         this.loadStyle(assignment, styleNode);
         if(flag == 0) {
            break;
         }
      }

   }

   private void loadStyle(Assignment assignment, Node2 node) {
      int flag = Workspace.getFlag();
      Node2 reg = node.findFirstByTag(texts[5]);
      Iterator iterator;
      Object current = null;
      boolean pending;
      items: {
         if(reg != null) {
            iterator = reg.getElementsByTag("").iterator();
            do {
               if(!iterator.hasNext()) {
                  break;
               }

               String key = ((Node2)iterator.next()).getText();
               TreeItem2 item = ResourceHub.findItem(key);
               current = item;
               if(flag == 0) {
                  pending = true;
                  break items;
               }

               if(current == null) {
                  DebugLog.logPair(texts[1], (Object)key);
                  if(flag != 0) {
                     continue;
                  }
               }

               assignment.assign(item, false);
            } while(flag != 0);
         }

         iterator = node.getElementsByTag(texts[10]).iterator();
         pending = false;
      }

      // pending: current holds an element that is still to be handled
      catalogs:
      while(true) {
         if(pending) {
            Node2 catalogNode = (Node2)current;
            if(catalogNode.getElements().isEmpty() && flag != 0) {
               pending = false;
               continue;
            }

            String name = catalogNode.getAttr("");
            if(name == null && flag != 0) {
               pending = false;
               continue;
            }

            Catalog catalog = this.owner.findSource(name);
            if(catalog == null) {
               LogConsole.verifyOnce(name);
               if(flag != 0) {
                  pending = false;
                  continue;
               }
            }

            Iterator entries = catalogNode.getElementsByTag("").iterator();

            while(entries.hasNext()) {
               Node2 entryNode = (Node2)entries.next();
               Node entry = catalog.getItem(entryNode.getText());
               current = entry;
               if(flag == 0) {
                  pending = true;
                  continue catalogs;
               }

               if(current != null) {
                  assignment.assign(entry, false);
               }

               if(flag == 0) {
                  break;
               }
            }

            if(flag == 0) {
               return;
            }

            pending = false;
            continue;
         }

         if(!iterator.hasNext()) {
            return;
         }

         current = iterator.next();
         pending = true;
      }
   }

   public void refreshStyles() {
      int flag = Workspace.getFlag();
      Iterator iterator = this.styles.values().iterator();

      while(iterator.hasNext()) {
         Assignment assignment = (Assignment)iterator.next();
         assignment.reset();
         if(flag == 0) {
            break;
         }
      }

   }

   public void markStylesModified() {
      int flag = Workspace.getFlag();
      Iterator iterator = this.styles.values().iterator();

      while(iterator.hasNext()) {
         Assignment assignment = (Assignment)iterator.next();
         assignment.refresh();
         if(flag == 0) {
            break;
         }
      }

   }

   public void resetStyles() {
      int flag = Workspace.getDepth();
      Iterator iterator = this.styles.values().iterator();

      while(iterator.hasNext()) {
         Assignment assignment = (Assignment)iterator.next();
         assignment.clear();
         if(flag != 0) {
            break;
         }
      }

   }

}
