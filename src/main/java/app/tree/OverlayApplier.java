/*
 * Reads and writes per-group value overlays for a Workspace. The write methods walk the
 * workspace's document list, toolbar records and tree items or keys, and emit entries through a
 * CompactXmlWriter. The read methods walk parsed Node2 elements and either fill a caller's map or
 * record values directly in the workspace's RenameMapper history. Element and attribute names come
 * from the static strings table, which is built once at class load. Names in the input are
 * resolved through the workspace (findDocument, findSource, getBuffers) and ResourceHub, and
 * entries whose parts do not resolve are skipped. Every loop fetches RenameMapper.getCache() and
 * stops early when it is null.
 */
package app.tree;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds one Workspace and the catalog names already logged; the static workspaceOf accessor at the
 * end hands the workspace to other code in the package.
 */
class OverlayApplier {

   private final Workspace workspace;
   /**
    * Lives as long as this applier, so a catalog name logged once stays suppressed for later read
    * calls on the same instance.
    */
   private final Set<String> reportedNames = new HashSet<>();
   /**
    * Element and attribute names used by every read and write method, addressed by fixed index;
    * the static initializer below fills it.
    */
   private static final String[] strings;

   // Decodes the packed string table.
   static {
      // Has 54 slots, and every slot is preset so that any slot the decode loop does not reach
      // holds a String rather than null.
      String[] decoded = new String[54];
      Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      // The outer loop runs only while the current packed segment has characters.
      int packedLength = packed.length();
      // The first chunk is 8 characters long; each later chunk length is read from the character
      // that follows the previous chunk.
      char chunkLength = '\b';
      int position = -1;

      outer:
      while (packedLength > 0) {
         // The first segment is decoded with key 111; when it runs out, the code at the bottom of
         // the inner loop switches to the second segment with key 108 and sets pass to 0.
         int key = 111;
         ++position;
         String chunk = packed.substring(position, position + chunkLength);
         int pass = -1;

         while(true) {
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
               int salt;
               // The salt cycles through seven values by position, and each character is XORed
               // with key ^ salt; for example index 9 gives 9 % 7 = 2, salt 67, and with key 111 a
               // mask of 111 ^ 67 = 44.
               switch(index % 7) {
               case 0:
                  salt = 17;
                  break;
               case 1:
                  salt = 66;
                  break;
               case 2:
                  salt = 67;
                  break;
               case 3:
                  salt = 17;
                  break;
               case 4:
                  salt = 111;
                  break;
               case 5:
                  salt = 28;
                  break;
               default:
                  salt = 64;
               }

               chars[index] = (char)(chars[index] ^ (key ^ salt));
               ++index;
            } while(index < chars.length);

            // Each decoded chunk is interned and stored in the next free slot, so the table order
            // matches the chunk order in the packed data.
            String value = new String(chars).intern();
            decoded[count++] = value;
            position += chunkLength;
            // Pass 0 means the second segment is being read, so running past its end finishes the
            // whole decode.
            if(pass == 0) {
               if(position < packedLength) {
                  chunkLength = packed.charAt(position);
               } else {
                  break outer;
               }
            } else {
               if(position < packedLength) {
                  chunkLength = packed.charAt(position);
                  continue outer;
               }

               // The first segment is exhausted: the second segment is loaded with the length and
               // position reset, and control falls through to read its first chunk with key 108.
               packed = "";
               packedLength = "".length();
               chunkLength = '\b';
               position = -1;
            }

            key = 108;
            ++position;
            chunk = packed.substring(position, position + chunkLength);
            pass = 0;
         }
      }
      // The static field is assigned only after the loops finish, so the table is complete before
      // any instance method runs.
      strings = decoded;
   }

   OverlayApplier(Workspace workspace) {
      this.workspace = workspace;
   }

   /**
    * Writes one entry per group and toolbar record, carrying the group's display name and the
    * record's label. Nested inside it is one entry per cached tree item whose mapped value is not
    * empty, with the value taken from mapper.getMethodAction(group, record, item). Branch items
    * are skipped. The output is framed by the strings[41] header and the strings[43] trailer.
    */
   void writeSettings(CompactXmlWriter writer, boolean uppercase) {
      List groups = this.workspace.getDocumentList();
      int[] flags = RenameMapper.getCache();
      ToolbarModel toolbar = this.workspace.getBuffers();
      RenameMapper mapper = this.workspace.getHistory();
      writer.name(strings[41]);

      try {
         Iterator groupIterator = groups.iterator();

         while(groupIterator.hasNext()) {
            NodeGroup group = (NodeGroup)groupIterator.next();
            // A null cache returns here before anything is written, including the trailer.
            if(flags == null) {
               return;
            }

            Iterator recordIterator = toolbar.getItems().iterator();

            while(recordIterator.hasNext()) {
               Record record = (Record)recordIterator.next();
               writer.name(strings[42]);
               writer.stringProperty(strings[20], group.getDisplayName(uppercase));
               writer.stringProperty("", record.getLabel(uppercase));
               Iterator itemIterator = ResourceHub.getCachedItems().iterator();

               while(itemIterator.hasNext()) {
                  TreeItem2 item = (TreeItem2)itemIterator.next();
                  // Branch items never get an entry of their own; only leaf items carry a mapped
                  // value.
                  if(item.isBranch() && flags != null) {
                     continue;
                  }

                  CellValue value = mapper.getMethodAction(group, record, item);
                  if(CellValue.isEmpty(value) && flags != null) {
                     continue;
                  }

                  writer.name(strings[42]);
                  item.writeTo(writer, null);
                  writer.stringProperty("", value.text());
                  writer.beginObject();
                  if(flags == null) {
                     break;
                  }
               }

               writer.beginObject();
               if(flags == null) {
                  break;
               }
            }

            if(flags == null) {
               break;
            }
         }
      } catch (Exception e) {
         DialogReporter.reportError(strings[16], e);
      }

      writer.value(strings[43]);
   }

   /**
    * Works in two passes. The first collects the distinct catalogs of all keys and writes the
    * header. The second nests catalog, group and record, and for each triple writes one entry
    * holding every non-empty value whose key matches all three.
    */
   void writeValueEntries(CompactXmlWriter writer, boolean uppercase,
            Map<TargetKey, CellValue> valueMap) {
      List groups = this.workspace.getDocumentList();
      ToolbarModel toolbar = this.workspace.getBuffers();
      // The HashSet removes duplicate catalogs, but its iteration order is unspecified, so
      // catalogs are not written in the order the map holds them.
      Set catalogs = new HashSet<>();
      int[] flags = RenameMapper.getCache();
      Iterator keyIterator = valueMap.keySet().iterator();

      while(true) {
         if(keyIterator.hasNext()) {
            TargetKey key = (TargetKey)keyIterator.next();
            catalogs.add(key.getNode().getStore());
            if(flags == null) {
               break;
            }

            continue;
         }

         writer.name(strings[43]);
         break;
      }

      try {
         Iterator catalogIterator = catalogs.iterator();

         while(catalogIterator.hasNext()) {
            Catalog catalog = (Catalog)catalogIterator.next();
            if(flags == null) {
               return;
            }

            Iterator groupIterator = groups.iterator();

            while(groupIterator.hasNext()) {
               NodeGroup group = (NodeGroup)groupIterator.next();
               Iterator recordIterator = toolbar.getItems().iterator();

               while(recordIterator.hasNext()) {
                  Record record = (Record)recordIterator.next();
                  // Records that have tags, or that the toolbar does not contain, get no entry at
                  // all.
                  if(record.hasTags() && flags != null || !toolbar.containsItem(record) && flags != null) {
                     continue;
                  }

                  writer.name(strings[42]);
                  writer.stringProperty(strings[2], catalog.getName());
                  writer.stringProperty(strings[20], group.getDisplayName(uppercase));
                  writer.stringProperty("", record.getLabel(uppercase));

                  // The whole value map is scanned once per catalog, group and record; for example
                  // 2 catalogs, 3 groups, 4 records and 100 keys make 2,400 entry checks.
                  for(Map.Entry<TargetKey, CellValue> entry : valueMap.entrySet()) {
                     TargetKey key = entry.getKey();
                     Catalog keyCatalog = key.getNode().getStore();
                     // The comparisons use identity (!=), so a key must hold the very same
                     // Catalog, NodeGroup and Record instances as those in the workspace lists to
                     // match.
                     if(keyCatalog != catalog && flags != null || key.getOwner() != group && flags != null) {
                        continue;
                     }

                     if(key.getScope() != record && flags != null) {
                        continue;
                     }

                     if(key.getOwner() != null && !groups.contains(key.getOwner()) && flags != null) {
                        continue;
                     }

                     CellValue value = entry.getValue();
                     // Empty values are skipped, but the record entry and its properties are still
                     // written, so a triple with no values produces an entry with no children.
                     if(!CellValue.isEmpty(value)) {
                        this.writeValueEntry(writer, key, value, uppercase);
                     }

                     if(flags == null) {
                        break;
                     }
                  }

                  writer.beginObject();
                  if(flags == null) {
                     break;
                  }
               }

               if(flags == null) {
                  break;
               }
            }

            if(flags == null) {
               break;
            }
         }
      } catch (Exception e) {
         DialogReporter.reportError(strings[1], e);
      }

      writer.value(strings[43]);
   }

   /**
    * Writes only when the key has an owner and workspace.addDocument(owner) returns true; the node
    * writes its own identifying properties through assignValue before the value text is added.
    */
   private void writeValueEntry(CompactXmlWriter writer, TargetKey key, CellValue value, boolean uppercase) {
      NodeGroup owner = key.getOwner();
      if(owner != null && this.workspace.addDocument(owner)) {
         writer.name(strings[42]);
         key.getNode().assignValue(writer, null);
         writer.stringProperty("", value.text());
         writer.beginObject();
      }
   }

   /**
    * Resolves the tree item an entry element points at. With the strings[48] attribute, the item
    * is looked up by path plus name when a path is given, or by name alone otherwise, and a
    * missing or unresolved item yields null. With the other attribute, a new TreeItem2 is created
    * and registered on the tree with putExtraNode; readMultiEntries later looks names up with
    * findExtraNode.
    */
   private TreeItem2 readTarget(NodeTree tree, Node2 node) {
      int[] flags = RenameMapper.getCache();
      if(node.hasAttr(strings[48])) {
         String path = node.getAttr(strings[50]);
         String name = node.putAttr(strings[51], (String)null);
         TreeItem2 item;
         if(path != null) {
            item = tree.findByPath(path, name);
            if(flags == null) {
               item = tree.findNode(name);
            }
         } else {
            item = tree.findNode(name);
         }

         if(item == null) {
            return null;
         }

         if(item.isUnresolved()) {
            return null;
         }

         return item;
      } else if(node.hasAttr("")) {
         String name = node.putAttr("", (String)null);
         TreeItem2 item = new TreeItem2(name);
         tree.putExtraNode(name, item);
         return item;
      } else {
         return null;
      }
   }

   /**
    * Picks the node kind from whichever marker attribute is present, checking them in fixed order
    * so the first match wins: Control, then Question for two different markers, then See. A null
    * catalog returns null. A failed lookup is logged with the catalog and property names and
    * returns null, which makes readReferenceEntry go on to the child elements.
    */
   private Node readReference(Node2 element, Catalog catalog) {
      if(catalog == null) {
         return null;
      } else if(element.hasAttr(strings[38])) {
         String propertyName = element.putAttr(strings[29], (String)null);
         Node property = this.createReference(catalog, NodeKind.Control, propertyName);
         if(property == null) {
            LogConsole.logMismatch(catalog.getName(), propertyName);
         }

         return property;
      } else if(element.hasAttr(strings[39])) {
         String propertyName = element.putAttr(strings[52], (String)null);
         Node property = this.createReference(catalog, NodeKind.Question, propertyName);
         if(property == null) {
            LogConsole.logDuplicate(catalog.getName(), propertyName);
         }

         return property;
      } else if(element.hasAttr(strings[45])) {
         String propertyName = element.putAttr(strings[13], (String)null);
         Node property = this.createReference(catalog, NodeKind.Question, propertyName);
         if(property == null) {
            LogConsole.logMismatch(catalog.getName(), propertyName);
         }

         return property;
      } else if(element.hasAttr(strings[15])) {
         String propertyName = element.putAttr(strings[37], (String)null);
         Node property = this.createReference(catalog, NodeKind.See, propertyName);
         if(property == null) {
            LogConsole.logMismatch(catalog.getName(), propertyName);
         }

         return property;
      } else {
         return null;
      }
   }

   /**
    * Looks the name up through ConfigNode; the kind is applied to the result only when the catalog
    * is a TagElement, and for any other catalog the kind argument has no effect.
    */
   private Node createReference(Catalog catalog, NodeKind kind, String name) {
      Node result = ConfigNode.lookup(catalog, name);
      if(catalog instanceof TagElement) {
         result.setSpec(kind);
      }

      return result;
   }

   /**
    * Finds each group element's document by its name attribute, using strings[27] as the default,
    * and reads that group's rules; group elements naming no known document are skipped.
    */
   void readRules(Node2 rootNode) {
      int[] flags = RenameMapper.getCache();
      if(rootNode == null) {
         return;
      }

      for(Node2 groupNode : rootNode.getElementsByTag(strings[0])) {
         NodeGroup group = this.workspace.findDocument(groupNode.putAttr(strings[17], strings[27]));
         if(group != null) {
            this.readRuleGroup(group, groupNode);
         }

         if(flags == null) {
            break;
         }
      }
   }

   private void readRuleGroup(NodeGroup group, Node2 groupNode) {
      int[] flags = RenameMapper.getCache();

      for(Node2 ruleNode : groupNode.getElementsByTag(strings[21])) {
         this.readRule(group, ruleNode);
         if(flags == null) {
            break;
         }
      }
   }

   /**
    * When the rule's type attribute does not resolve to a record, the whole rule is dropped,
    * including all of its value elements.
    */
   private void readRule(NodeGroup group, Node2 ruleNode) {
      int[] flags = RenameMapper.getCache();
      Record type = this.resolveType(ruleNode.putAttr("", (String)null), null);
      if(type == null) {
         return;
      }

      for(Node2 valueNode : ruleNode.getElementsByTag(strings[9])) {
         this.applyValue(group, type, valueNode);
         if(flags == null) {
            break;
         }
      }
   }

   /**
    * The value is parsed before the name is checked. A missing name logs an error, and an item
    * that is not found or is locked is skipped without logging. Otherwise mapMethod records the
    * value against item, group and type in the workspace history.
    */
   private void applyValue(NodeGroup group, Record type, Node2 valueNode) {
      String name = valueNode.putAttr("", (String)null);
      CellValue value = this.readValue(valueNode);
      if(name == null) {
         LogConsole.refreshMenuAndLog(LogLevel.ERROR, TextUtil.getText(strings[23]));
         return;
      }

      TreeItem2 item = ResourceHub.getDefaultCatalog().findNode(name);
      if(item == null) {
         return;
      }

      if(item.isLocked()) {
         return;
      }

      this.workspace.getHistory().mapMethod(item, group, type, value);
   }

   /**
    * Starts from ANY as the fallback. Fixed marker texts map to UNK, NA or the fallback, and any
    * other text is parsed as a double, so "2.5" becomes ofNumber(2.5). Text that does not parse is
    * logged as an error and returns the fallback.
    */
   private CellValue readValue(Node2 valueNode) {
      CellValue fallback = CellValue.ANY;
      if(valueNode.hasAttr("")) {
         String text = valueNode.putAttr("", (String)null);
         if(text.equals("")) {
            return CellValue.UNK;
         }

         if(text.equals(strings[19])) {
            return CellValue.NA;
         }

         if(text.equals(" ")) {
            return fallback;
         }

         try {
            return CellValue.ofNumber(Double.parseDouble(text));
         } catch (Exception e) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(strings[12], text));
            return fallback;
         }
      }

      if(valueNode.hasAttr("")) {
         return CellValue.parse(valueNode.putAttr("", fallback.text()));
      }

      return fallback;
   }

   /**
    * A null or empty name returns the fallback unchanged, which lets nested entries inherit their
    * parent's type; a non-empty name that findItem cannot match returns whatever findItem gives,
    * not the fallback.
    */
   private Record resolveType(String name, Record fallback) {
      return name != null && !name.isEmpty()?this.workspace.getBuffers().findItem(name):fallback;
   }

   /**
    * Writes one entry per source-to-target pair in each key's chains, framed by the strings[14]
    * header and the strings[40] trailer. Keys are skipped when their scope is set but not in the
    * document list, or when their locator is not in the toolbar.
    */
   void writeNestedEntries(CompactXmlWriter writer, boolean uppercase,
            Map<EntityKey, MethodChains> pruneSet) {
      int[] flags = RenameMapper.getCache();
      List groups = this.workspace.getDocumentList();
      ToolbarModel toolbar = this.workspace.getBuffers();
      writer.name(strings[14]);

      try {
         for(Map.Entry<EntityKey, MethodChains> entry : pruneSet.entrySet()) {
            EntityKey key = entry.getKey();
            if(flags == null) {
               return;
            }

            // A null scope passes this filter, but writeNestedEntry then writes nothing for it.
            if(key.getScope() != null && !groups.contains(key.getScope()) && flags != null) {
               continue;
            }

            if(!toolbar.containsItem(key.getLocator()) && flags != null) {
               continue;
            }

            Iterator mappingIterator = entry.getValue().getChains().entrySet().iterator();

            while(mappingIterator.hasNext()) {
               Map.Entry mapping = (Map.Entry)mappingIterator.next();
               this.writeNestedEntry(writer, key, (TreeItem2)mapping.getKey(), (TreeItem2)mapping.getValue(),
                  uppercase);
               if(flags == null) {
                  break;
               }
            }

            if(flags == null) {
               break;
            }
         }
      } catch (Exception e) {
         DialogReporter.reportError(strings[26], e);
      }

      writer.value(strings[40]);
   }

   /**
    * Each entry carries the owner's display name and the locator's label, followed by the source
    * and target items written under two different attribute names.
    */
   private void writeNestedEntry(CompactXmlWriter writer, EntityKey key, TreeItem2 source,
            TreeItem2 target, boolean uppercase) {
      NodeGroup owner = key.getScope();
      if(owner != null && this.workspace.addDocument(owner)) {
         writer.name(strings[25]);
         writer.stringProperty(strings[44], owner.getDisplayName(uppercase));
         writer.stringProperty("", key.getLocator().getLabel(uppercase));
         source.writeTo(writer, strings[18]);
         target.writeTo(writer, strings[53]);
         writer.beginObject();
      }
   }

   /**
    * Has the same shape as writeNestedEntries, but walks FieldRenames pairs of Nodes, and uses
    * strings[40] for both the header and the trailer.
    */
   void writeReferenceEntries(CompactXmlWriter writer, boolean uppercase,
            Map<EntityKey, FieldRenames> fieldOverrides) {
      List groups = this.workspace.getDocumentList();
      ToolbarModel toolbar = this.workspace.getBuffers();
      int[] flags = RenameMapper.getCache();
      writer.name(strings[40]);

      try {
         for(Map.Entry<EntityKey, FieldRenames> entry : fieldOverrides.entrySet()) {
            EntityKey key = entry.getKey();
            if(flags == null) {
               return;
            }

            if(key.getScope() != null && !groups.contains(key.getScope()) && flags != null) {
               continue;
            }

            if(!toolbar.containsItem(key.getLocator()) && flags != null) {
               continue;
            }

            Iterator mappingIterator = entry.getValue().getRenames().entrySet().iterator();

            while(mappingIterator.hasNext()) {
               Map.Entry mapping = (Map.Entry)mappingIterator.next();
               this.writeReferenceEntry(writer, key, (Node)mapping.getKey(), (Node)mapping.getValue(),
                  uppercase);
               if(flags == null) {
                  break;
               }
            }

            if(flags == null) {
               break;
            }
         }
      } catch (Exception e) {
         DialogReporter.reportError(strings[36], e);
      }

      writer.value(strings[40]);
   }

   /**
    * The source node writes itself with writeTo, while the target uses assignValue, each under its
    * own attribute name.
    */
   private void writeReferenceEntry(CompactXmlWriter writer, EntityKey key, Node source,
            Node target, boolean uppercase) {
      NodeGroup owner = key.getScope();
      if(owner != null && this.workspace.addDocument(owner)) {
         writer.name(strings[34]);
         writer.stringProperty(strings[20], owner.getDisplayName(uppercase));
         writer.stringProperty("", key.getLocator().getLabel(uppercase));
         source.writeTo(writer, strings[10]);
         target.assignValue(writer, strings[31]);
         writer.beginObject();
      }
   }

   /**
    * Needs both a catalog resolved through findSource from strings[2] and a non-empty item name;
    * if either is missing the result is null, otherwise it is catalog.getItem(name).
    */
   private Node readReferenceByAttr(Node2 refNode, String attr) {
      String catalogName = refNode.putAttr(strings[2], (String)null);
      Catalog catalog = this.workspace.findSource(catalogName);
      if(catalog == null) {
         return null;
      } else {
         String name = refNode.putAttr(attr, (String)null);
         return name != null && name.length() != 0?catalog.getItem(name):null;
      }
   }

   /**
    * Reads the entries from group elements matching any of three tag names into the caller's map.
    */
   void readMappings(Node2 rootNode, Map<MemberKey, CellValue> mappings) {
      int[] flags = RenameMapper.getCache();
      if(rootNode == null) {
         return;
      }

      String[] tags = new String[3];
      tags[0] = strings[28];
      tags[1] = strings[43];
      tags[2] = strings[30];

      for(Node2 groupNode : rootNode.getElementsByAnyTag(tags)) {
         this.readMappingGroup(groupNode, mappings);
         if(flags == null) {
            break;
         }
      }
   }

   private void readMappingGroup(Node2 groupNode, Map<MemberKey, CellValue> mappings) {
      int[] flags = RenameMapper.getCache();

      for(Node2 entryNode : groupNode.getElementsByTag(strings[42])) {
         // Only entries without a catalog attribute are read here; readReferenceGroup takes the
         // complementary set, so one document can feed both maps.
         if(!entryNode.hasAttr(strings[2])) {
            this.readMappingEntry(entryNode, null, null, mappings);
         }

         if(flags == null) {
            break;
         }
      }
   }

   /**
    * Works recursively, with the type and owner inherited from the parent when the element does
    * not give its own. The target item is tried in order through readTarget, ResourceHub.findItem
    * and findAlias. The first hit is stored under MemberKey(owner, type, item), and a later entry
    * with an equal key replaces the earlier value. If none resolve, the child entries are read
    * with this entry's owner and type; for example, a parent naming group G and type T with only
    * named children yields keys (G, T, child item).
    */
   private void readMappingEntry(Node2 entryNode, NodeGroup group, Record type, Map<MemberKey, CellValue> mappings) {
      int[] flags = RenameMapper.getCache();
      Record resolvedType = this.resolveType(entryNode.putAttr("", (String)null), type);
      if(resolvedType == null) {
         return;
      }

      CellValue value = this.readValue(entryNode);
      NodeGroup owner = null;
      // The owner name is read from strings[20] first and from strings[35] only when the first is
      // absent.
      if(entryNode.hasAttr(strings[20]) || entryNode.hasAttr(strings[35])) {
         String groupName = entryNode.putAttr(strings[20], (String)null);
         if(groupName == null) {
            groupName = entryNode.putAttr(strings[35], (String)null);
         }

         owner = this.workspace.findDocument(groupName);
      }

      if(owner == null) {
         owner = group;
      }

      // A top-level entry naming no known group has no owner to inherit, so it is dropped along
      // with its children.
      if(owner == null) {
         return;
      }

      TreeItem2 item = this.readTarget(ResourceHub.getDefaultCatalog(), entryNode);
      if(item == null) {
         String itemName = entryNode.putAttr(strings[51], (String)null);
         if(itemName != null) {
            item = ResourceHub.findItem(itemName);
         }
      }

      if(item != null) {
         mappings.put(new MemberKey(owner, resolvedType, item), value);
         return;
      }

      String aliasName = entryNode.getAttr(strings[51]);
      TreeItem2 alias = ResourceHub.getDefaultCatalog().findAlias(aliasName);
      if(alias != null) {
         mappings.put(new MemberKey(owner, resolvedType, alias), value);
         return;
      }

      for(Node2 childNode : entryNode.getElementsByTag(strings[42])) {
         this.readMappingEntry(childNode, owner, resolvedType, mappings);
         if(flags == null) {
            break;
         }
      }
   }

   /**
    * Collects (group, type, item) triples from entries without a catalog attribute into a
    * PendingQueue and applies them all together at the end with applyAll.
    */
   void readMultiEntries(Node2 rootNode) {
      int[] flags = RenameMapper.getCache();
      if(rootNode == null) {
         return;
      }

      NodeTree tree = ResourceHub.getDefaultCatalog();
      PendingQueue queue = new PendingQueue(this, null);

      for(Node2 sectionNode : rootNode.getElementsByTag(strings[40])) {
         if(flags == null) {
            return;
         }

         for(Node2 entryNode : sectionNode.getElementsByTag(strings[34])) {
            boolean hasCatalog = entryNode.hasAttr(strings[2]);
            if(hasCatalog && flags != null) {
               continue;
            }

            Record type = this.resolveType(entryNode.putAttr("", (String)null), null);
            // An unresolved type, or a named group that is not found, returns from the whole
            // method, so nothing queued so far is applied.
            if(type == null) {
               return;
            }

            NodeGroup group = null;
            if(entryNode.hasAttr(strings[20])) {
               String groupName = entryNode.putAttr(strings[20], (String)null);
               group = this.workspace.findDocument(groupName);
               if(group == null) {
                  return;
               }
            }

            String itemName = entryNode.getAttr(strings[31]);
            TreeItem2 item = ResourceHub.findItem(itemName);
            if(item == null && flags != null) {
               continue;
            }

            // A node registered by readTarget through putExtraNode takes the place of the catalog
            // item with the same name.
            TreeItem2 replacement = tree.findExtraNode(itemName);
            if(replacement != null) {
               item = replacement;
            }

            // The group stays null when the entry has no group attribute.
            queue.add(group, type, item);
            if(flags == null) {
               break;
            }
         }

         if(flags == null) {
            break;
         }
      }

      queue.applyAll();
   }

   /**
    * Has the same three-tag scheme as readMappings, with a different third tag, and fills rules
    * keyed by TargetKey.
    */
   void readReferenceRules(Node2 rootNode, Map<TargetKey, CellValue> rules) {
      int[] flags = RenameMapper.getCache();
      if(rootNode == null) {
         return;
      }

      String[] tags = new String[3];
      tags[0] = strings[28];
      tags[1] = strings[43];
      tags[2] = strings[3];

      for(Node2 groupNode : rootNode.getElementsByAnyTag(tags)) {
         this.readReferenceGroup(groupNode, rules);
         if(flags == null) {
            break;
         }
      }
   }

   private void readReferenceGroup(Node2 rootNode, Map<TargetKey, CellValue> rules) {
      int[] flags = RenameMapper.getCache();

      for(Node2 entryNode : rootNode.getElementsByTag(strings[42])) {
         // Only entries that carry a catalog attribute start a reference read.
         if(entryNode.hasAttr(strings[2])) {
            this.readReferenceEntry(entryNode, null, null, null, rules);
         }

         if(flags == null) {
            break;
         }
      }
   }

   /**
    * Works recursively. The catalog comes from strings[33] and falls back to the parent's catalog,
    * and it is passed through workspace.addSource before use. Type and owner are inherited as in
    * readMappingEntry. A resolved reference node stores the value under TargetKey(owner, type,
    * node); otherwise the strings[46] children are read with this entry's catalog, owner and type.
    */
   private void readReferenceEntry(Node2 entryNode, Catalog catalog, NodeGroup group, Record type,
            Map<TargetKey, CellValue> rules) {
      int[] flags = RenameMapper.getCache();
      Catalog found = null;
      String catalogName = entryNode.putAttr(strings[33], (String)null);
      if(catalogName != null) {
         found = this.workspace.findSource(catalogName);
      }

      if(found == null) {
         found = catalog;
      } else if(this.reportedNames.add(catalogName)) {
         // Each named catalog is reported only once.
         LogConsole.refreshMenuAndLog(LogLevel.INFO, found.toString());
      }

      if(found == null) {
         return;
      }

      Catalog resolvedCatalog = this.workspace.addSource(found);
      Record resolvedType = this.resolveType(entryNode.putAttr("", (String)null), type);
      if(resolvedType == null) {
         return;
      }

      CellValue value = this.readValue(entryNode);
      NodeGroup owner = null;
      if(entryNode.hasAttr(strings[20]) || entryNode.hasAttr(strings[8])) {
         String groupName = entryNode.putAttr(strings[20], (String)null);
         if(groupName == null) {
            groupName = entryNode.putAttr(strings[35], (String)null);
         }

         owner = this.workspace.findDocument(groupName);
      }

      if(owner == null) {
         owner = group;
      }

      if(owner == null) {
         return;
      }

      Node reference = this.readReference(entryNode, resolvedCatalog);
      if(reference != null) {
         rules.put(new TargetKey(owner, resolvedType, reference), value);
         return;
      }

      for(Node2 childNode : entryNode.getElementsByTag(strings[46])) {
         this.readReferenceEntry(childNode, resolvedCatalog, owner, resolvedType, rules);
         if(flags == null) {
            break;
         }
      }
   }

   /**
    * For each entry that carries a catalog attribute, resolves the group, type and referenced node
    * and registers the field with the workspace's RenameMapper. An unresolved type or named group
    * returns from the whole method, while an unresolved reference only skips that entry.
    */
   void readReferenceMap(Node2 root) {
      int[] flags = RenameMapper.getCache();
      if(root == null) {
         return;
      }

      RenameMapper mapper = this.workspace.getHistory();

      for(Node2 sectionNode : root.getElementsByTag(strings[40])) {
         for(Node2 entry : sectionNode.getElementsByTag(strings[34])) {
            boolean hasCatalog = entry.hasAttr(strings[2]);
            if(flags == null) {
               break;
            }

            if(!hasCatalog && flags != null) {
               continue;
            }

            Record type = this.resolveType(entry.putAttr("", (String)null), null);
            if(type == null) {
               return;
            }

            NodeGroup group = null;
            if(entry.hasAttr(strings[20])) {
               String groupName = entry.putAttr(strings[20], (String)null);
               group = this.workspace.findDocument(groupName);
               if(group == null) {
                  return;
               }
            }

            Node reference = this.readReferenceByAttr(entry, strings[31]);
            if(reference != null) {
               mapper.registerField(group, type, reference);
            }
         }

         if(flags == null) {
            return;
         }
      }
   }

   /**
    * Each category element selects a NodeTree through ResourceHub.getCatalogFor. Within it, each
    * named module supplies a TerminalNode from getSourceRef. Tab elements assign their listed
    * items to the tab's style for that terminal, and record elements map each parsed value and
    * item through mapMethod against that terminal.
    */
   void readDependencies(Node2 docElem) {
      int[] flags = RenameMapper.getCache();
      if(docElem == null) {
         return;
      }

      for(Node2 categoryNode : docElem.getElementsByTag(strings[7])) {
         // Exceptions are caught per category and passed to DebugLog.unwrap, so a failure in one
         // category does not stop the ones after it.
         try {
            Category category = Element.parseKind(categoryNode.getAttr(strings[11]));
            if(category == null && flags != null) {
               continue;
            }

            NodeTree tree = ResourceHub.getCatalogFor(category);
            if(tree == null && flags != null) {
               continue;
            }

            for(Node2 moduleNode : categoryNode.getElementsByTag(strings[47])) {
               ModuleNode module = this.workspace.getPages().findItem(moduleNode.getAttr(strings[4]));
               if(module == null && flags != null) {
                  continue;
               }

               TerminalNode terminal = module.getSourceRef();

               for(Node2 tabNode : moduleNode.getElementsByTag(strings[6])) {
                  Tab tab = this.workspace.getTabs().findByName(tabNode.getAttr(strings[32]));
                  if(tab == null && flags != null) {
                     continue;
                  }

                  Assignment assignment = tab.styleFor(terminal);

                  for(Node2 itemNode : tabNode.getElementsByTag(strings[49])) {
                     TreeItem2 item = tree.findNode(itemNode.getAttr(strings[22]));
                     if(item == null && flags != null) {
                        continue;
                     }

                     assignment.assign(item, false);
                  }
               }

               for(Node2 recordNode : moduleNode.getElementsByTag(strings[5])) {
                  Record record = this.workspace.getBuffers().findItem(recordNode.getAttr(strings[32]));
                  if(record == null && flags != null) {
                     continue;
                  }

                  for(Node2 valueNode : recordNode.getElementsByTag("")) {
                     CellValue value = CellValue.parseValue(valueNode.getAttr(""));
                     if(value == null && flags != null) {
                        continue;
                     }

                     TreeItem2 item = tree.findNode(valueNode.getAttr(strings[24]));
                     if(item == null && flags != null) {
                        continue;
                     }

                     this.workspace.getHistory().mapMethod(item, terminal, record, value);
                  }
               }
            }
         } catch (Exception e) {
            DebugLog.unwrap(e);
         }

         if(flags == null) {
            return;
         }
      }
   }

   /**
    * Returns the applier's workspace without any checks.
    */
   static Workspace workspaceOf(OverlayApplier applier) {
      return applier.workspace;
   }
}
