package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JScrollPane;

public class ProfileXml {
   private static final NodeTree registry;
   private static final String[] strings;

   public static void writeBindings(JsonWriter writer, Workspace workspace) {
      TextUtil[] guards = Node2.getGuards();
      writer.name(strings[66]);
      Iterator pages = workspace.getPages().getAllItems().iterator();

      while(pages.hasNext()) {
         ModuleNode node = (ModuleNode)pages.next();
         if(guards == null) {
            return;
         }

         if(node.isHidden()) {
            continue;
         }

         for(CatalogKey axis : workspace.getVisibleIssues()) {
            Slot slot = node.getValue(axis);
            if(slot == null) {
               continue;
            }

            Quantity magnitude = slot.pickMagnitude();
            String label = slot.getLabel();
            if(Quantity.isEmptyOrNull(magnitude) && (label == null || label.isEmpty())) {
               continue;
            }

            writer.name(strings[39]);
            writer.stringProperty(strings[6], node.getName());
            writeRef(writer, axis);
            if(magnitude != null) {
               magnitude.write(writer);
            }

            Iterator keys = slot.getKeys().iterator();

            while(keys.hasNext()) {
               Footnote key = (Footnote)keys.next();
               writer.writeStringProperty(strings[10], key.getQualifiedName());
            }

            writer.optionalString(strings[27], label);
            writer.beginObject();
         }
      }

      writer.beginObject();
   }

   public static void readBindings(Node2 root, Workspace workspace, String source) {
      TextUtil[] guards = Node2.getGuards();
      LogConsole.refreshMenuAndLog(LogLevel.INFO, strings[33] + source);
      Context2 pages = workspace.getPages();
      ArgList controller = workspace.getController();
      Node2 bindings = root.findFirstByTag(strings[73]);
      if(bindings == null) {
         return;
      }

      for(Node2 node : bindings.getElementsByTag(strings[39])) {
         String name = stripBrackets(node.putAttr(strings[6], (String)null));
         ModuleNode module = pages.findItem(name);
         if(guards == null) {
            return;
         }

         if(module == null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[66]);
            LogConsole.logValue(LogLevel.ERROR, node);
            LogConsole.verifyProperty(name);
            continue;
         }

         String axisId = node.putAttr(strings[91], (String)null);
         CatalogKey axis = NameRegistry.find(axisId);
         if(axis == null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[66]);
            LogConsole.logValue(LogLevel.ERROR, node);
            LogConsole.verifyType(axisId);
            continue;
         }

         Quantity magnitude = controller.parseValue(node);
         Set<Footnote> keys = parseKeySet(node, axis, strings[66]);
         if(Quantity.isEmptyOrNull(magnitude)) {
            int index = ItemRegistry.maxIndexIn(keys);
            magnitude = workspace.getController().createQuantity(index, -1.0D);
         } else if(keys.isEmpty()) {
            keys.add(ItemRegistry.get(magnitude.getRank()));
         }

         Node2 textNode = node.findFirstByTag(strings[57]);
         String text = textNode == null?null:textNode.getText();
         module.setValue(axis, new Slot(workspace, magnitude, keys, text));
      }

      workspace.reset();
   }

   public static void readProfileEntries(Node2 root, MatrixCells cells, String source) {
      TextUtil[] guards = Node2.getGuards();
      LogConsole.refreshMenuAndLog(LogLevel.INFO, strings[74] + source);
      Workspace workspace = cells.getWorkspace();
      ModuleTree documents = workspace.getDocuments();
      ArgList controller = workspace.getController();
      Node2 entries = root;
      if(!entries.getTagName().equals(strings[68])) {
         entries = root.findFirstByTag(strings[68]);
      }

      if(entries == null) {
         return;
      }

      for(Node2 entry : entries.getElementsByTag(strings[6])) {
         String name = entry.putAttr("", entry.putAttr("", (String)null));
         ModuleNode module = workspace.getPages().findItem(name);
         if(guards == null) {
            return;
         }

         if(module == null || !module.hasReservedTag()) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[68]);
            LogConsole.logValue(LogLevel.ERROR, entry);
            LogConsole.verifyProperty(name);
            continue;
         }

         for(Node2 child : entry.getElementsByTag(strings[39])) {
            String axisId = child.putAttr(strings[91], (String)null);
            CatalogKey axis = NameRegistry.find(axisId);
            if(axis == null) {
               LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[68]);
               LogConsole.logValue(LogLevel.ERROR, child);
               LogConsole.verifyType(axisId);
               continue;
            }

            Quantity magnitude = controller.parseValue(child);
            Set<Footnote> keys = parseKeySet(child, axis, strings[68]);
            Node2 textNode = child.findFirstByTag(strings[27]);
            String text = textNode == null?null:textNode.getText();
            cells.setValue(module, axis, new Slot(workspace, magnitude, keys, text));
         }

         for(Node2 child : entry.getElementsByTag(strings[60])) {
            String groupName = child.putAttr("", (String)null);
            NodeGroup group = documents.findByName(groupName);
            if(group == null) {
               LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[68]);
               LogConsole.logValue(LogLevel.ERROR, child);
               LogConsole.logTotal(groupName);
               continue;
            }

            cells.addGroup(module, group);
         }
      }

      workspace.reset();
   }

   public static void writeValues(JsonWriter writer, Workspace workspace, Set<FlagSnapshot> cells) {
      TextUtil[] guards = Node2.getGuards();
      Set<ModuleNode> owners = null;
      if(cells != null) {
         owners = new HashSet<>();

         for(FlagSnapshot cell : cells) {
            owners.add(cell.getOwner());
            if(guards == null) {
               break;
            }
         }
      }

      PriceTable table = workspace.getMonitor();
      writer.name(strings[32]);
      Iterator pages = workspace.getPages().getAllItems().iterator();

      while(pages.hasNext()) {
         ModuleNode node = (ModuleNode)pages.next();
         if(guards == null) {
            return;
         }

         if(owners != null && !owners.contains(node) || node.isHidden()) {
            continue;
         }

         Iterator links = workspace.getLinks().iterator();

         while(links.hasNext()) {
            ThreatEntry key = (ThreatEntry)links.next();
            FlagSnapshot cell = table.find(node, key);
            if(cell == null || cells != null && !cells.contains(cell)) {
               continue;
            }

            Measure style = cell.getStyle();
            if(style == null || style == Measure.BLANK) {
               continue;
            }

            writer.name(strings[39]);
            writer.stringProperty(strings[6], node.getName());
            writer.stringProperty(strings[47], key.getName());
            writer.stringProperty(strings[8], style.value());

            for(CatalogKey axis : workspace.getVisibleIssues()) {
               Scope2 value = cell.getValue(axis);
               if(FlagSnapshot.isEmpty(value)) {
                  continue;
               }

               writer.name(strings[28]);
               writeRef(writer, axis);
               FlagSnapshot.writeCell(writer, value);
               writer.beginObject();
            }

            writer.optionalString(strings[27], cell.getText());
            writer.beginObject();
         }
      }

      writer.beginObject();
   }

   public static void readMappings(Node2 root, Workspace workspace, String source, Navigator navigator) {
      LogConsole.refreshMenuAndLog(LogLevel.INFO, strings[71] + source);
      TextUtil[] guards = Node2.getGuards();
      Context2 pages = workspace.getPages();
      Node2 mappings = root.findFirstByTag(strings[92]);
      if(mappings == null) {
         return;
      }

      if(navigator != null) {
         navigator.clear();
      }

      for(Node2 node : mappings.getElementsByTag(strings[39])) {
         String name = stripBrackets(node.putAttr(strings[6], (String)null));
         ModuleNode module = pages.findItem(name);
         if(guards == null) {
            return;
         }

         if(module == null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[32]);
            LogConsole.logValue(LogLevel.ERROR, node);
            LogConsole.verifyProperty(name);
            continue;
         }

         String keyName = stripBrackets(node.putAttr(strings[47], (String)null));
         ThreatEntry key = ThreatCatalog.find(keyName);
         if(key == null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[32]);
            LogConsole.logValue(LogLevel.ERROR, node);
            LogConsole.verifyStatus(keyName);
            continue;
         }

         String recordName = node.getAttr(strings[7]);
         if(recordName == null) {
            readMapping(workspace, module, key, node, navigator);
         } else {
            Record record = ErrorReporter.findRecord(workspace, recordName);
            if(record != null) {
               readMappingOverride(workspace, record, module, key, node);
            }
         }
      }

      workspace.getMonitor().touch();
      workspace.markDirty();
      workspace.clearAll();
   }

   private static void readMapping(Workspace workspace, ModuleNode module, ThreatEntry key, Node2 node, Navigator navigator) {
      TextUtil[] guards = Node2.getGuards();
      PriceTable table = workspace.getMonitor();
      float value = node.getFloatAttr(strings[8], 0.0F);
      if(value <= 0.0D) {
         return;
      }

      UndoStep step = null;
      if(navigator != null) {
         step = new UndoStep(table, module, key, null);
         step.begin();
         navigator.addItem(step);
      }

      table.removeRule(module, key);
      FlagSnapshot cell = table.find(module, key);
      if(cell == null) {
         cell = new FlagSnapshot(module, key);
         table.addIfValid(cell);
      }

      cell.setStyle(Measure.of(value));
      boolean complete = true;
      Iterator children = node.getElementsByTag(strings[79]).iterator();

      while(children.hasNext()) {
         Node2 child = (Node2)children.next();
         String axisId = child.putAttr(strings[91], (String)null);
         CatalogKey axis = NameRegistry.find(axisId);
         if(guards == null) {
            complete = false;
            break;
         }

         if(axis == null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[32]);
            LogConsole.logValue(LogLevel.ERROR, node);
            LogConsole.verifyType(axisId);
            continue;
         }

         DayCount dayCount = DayCount.parse(child.putAttr(strings[79], (String)null));
         if(dayCount == null) {
            continue;
         }

         cell.setValueClearing(axis, dayCount);
      }

      if(complete) {
         try {
            cell.setText(node.findFirstByTag(strings[27]).getText());
         } catch (Exception e) {
            // the text element is optional
         }
      }

      if(navigator != null) {
         step.end();
      }
   }

   private static void readMappingOverride(Workspace workspace, Record record, ModuleNode module, ThreatEntry key, Node2 node) {
      float value = node.getFloatAttr(strings[8], -1.0F);
      if(value < 0.0F) {
         return;
      }

      workspace.putCachedMeasure(module, key, record, Measure.of(value));
   }

   public static void writeSelectedPages(JsonWriter writer, Workspace workspace, List<NodeGroup> groups, List<Record> records, GraphicsConfiguration configuration) {
      TextUtil[] guards = Node2.getGuards();
      Set sources = null;
      if(groups == null || records == null) {
         PlanTreePanel panel = new PlanTreePanel(workspace);
         JScrollPane pane = new JScrollPane(panel.getTree());
         pane.setPreferredSize(Flags.sizeFor(TextUtil.frameFor(configuration), 50));
         if(new RequestSender(Display.getTitle(), pane, configuration).showDialog() != 0) {
            return;
         }

         groups = panel.getCheckedPlanes();
         sources = panel.getCheckedSources();
         records = panel.getCheckedPhases();
         if(groups.isEmpty()) {
            groups.addAll(workspace.getDocumentList());
         }

         if(records.isEmpty()) {
            records.addAll(workspace.getBuffers().getAllItems());
         }
      }

      writer.name(strings[22]);

      for(NodeGroup group : groups) {
         ColumnSet2 columns = ColumnSet2.create(group, registry);
         columns.setColumns(sources);
         writeLayer(writer, workspace, records, new NodeVisitor(columns, null));
         if(guards == null) {
            return;
         }
      }

      writer.endObject();
   }

   private static void writeLayer(JsonWriter writer, Workspace workspace, List<Record> records, NodeVisitor evaluator) {
      TextUtil[] guards = Node2.getGuards();
      writer.name(strings[60]);
      writer.stringProperty(strings[13], evaluator.getScope().getName());
      Iterator recordIterator = records.iterator();

      while(recordIterator.hasNext()) {
         Record record = (Record)recordIterator.next();
         writer.name(strings[7]);
         if(guards == null) {
            break;
         }

         writer.stringProperty(strings[13], record == null?strings[3]:record.getName());
         Iterator items = registry.getAllNodes().iterator();

         while(items.hasNext()) {
            writeItem(writer, workspace, record, (TreeItem2)items.next(), evaluator);
         }

         writer.beginObject();
      }

      writer.beginObject();
   }

   private static void writeItem(JsonWriter writer, Workspace workspace, Record record, TreeItem2 item, NodeVisitor evaluator) {
      TextUtil[] guards = Node2.getGuards();
      int level = workspace.getPreferencesEditor().getLevel();
      if(item.getLevel() > level) {
         return;
      }

      if(!evaluator.getContext().accepts(item)) {
         return;
      }

      CreditRating result = evaluator.resultFor(item, record);
      writer.name(strings[37]);
      writer.stringProperty(strings[13], item.getName());
      writer.stringProperty(strings[49], item.getKey());
      String value = CreditRating.isNullOrNotApplicable(result)?strings[54]:result.label();
      if(result.getMaturity() == 2 && workspace.getPreferencesEditor().getMode() == 1) {
         value = "";
      }

      writer.stringProperty(strings[80], value);
      Rating rating = evaluator.evaluate3((TreeNode2)item);
      writer.stringProperty(strings[11], rating == null?"":(Object)rating);
      writer.intProperty(strings[84], item.getKind());
      writer.writeString(item.getDescription());
      NodeGroup group = evaluator.getScope();
      if(Display.isStandard()) {
         Iterator tags = item.getTags(group).iterator();

         while(tags.hasNext()) {
            Tag tag = (Tag)tags.next();
            writer.name(strings[41]);
            writer.stringProperty("", tag.getName());
            writer.beginObject();
            if(guards == null) {
               break;
            }
         }
      }

      String label = workspace.getZones().evaluate(group, item, record);
      writer.optionalString(strings[27], label);
      writer.beginObject();
   }

   public static void readSelectedPages(Node2 root, Workspace workspace, String source) {
      TextUtil[] guards = Node2.getGuards();
      Node2 pages = root.findFirstByTag(strings[59]);
      if(pages == null) {
         return;
      }

      LogConsole.refreshMenuAndLog(LogLevel.INFO, strings[56] + source);
      ModuleTree documents = workspace.getDocuments();

      for(Node2 node : pages.getElementsByTag(strings[31])) {
         String name = node.putAttr(strings[13], (String)null);
         NodeGroup group = documents.findByName(name);
         if(guards == null) {
            return;
         }

         if(group == null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[59]);
            LogConsole.logValue(LogLevel.ERROR, node);
            LogConsole.logTotal(name);
         } else {
            readLayer(node, workspace, group);
         }
      }

      workspace.getPages().refreshItems();
   }

   private static void readLayer(Node2 node, Workspace workspace, NodeGroup group) {
      TextUtil[] guards = Node2.getGuards();
      Iterator recordNodes = node.getElementsByTag(strings[7]).iterator();

      while(recordNodes.hasNext()) {
         Node2 recordNode = (Node2)recordNodes.next();
         String recordName = recordNode.putAttr(strings[13], (String)null);
         Record record = workspace.getBuffers().findItem(recordName);
         if(record == null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[59]);
            LogConsole.logValue(LogLevel.ERROR, recordNode);
            LogConsole.verifyUnique(recordName);
            if(guards != null) {
               continue;
            }
         }

         Iterator itemNodes = recordNode.getElementsByTag(strings[14]).iterator();

         while(itemNodes.hasNext()) {
            Node2 itemNode = (Node2)itemNodes.next();
            TreeItem2 item = readTreeItem(itemNode);
            if(guards == null) {
               return;
            }

            if(item == null) {
               continue;
            }

            if(itemNode.getBooleanAttr(strings[19], false)) {
               workspace.getHistory().registerMethod(group, record, item);
            }

            String gradeName = itemNode.putAttr(strings[80], (String)null);
            CellValue grade = CellValue.parse(gradeName);
            if(grade == null) {
               LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[59]);
               LogConsole.logValue(LogLevel.ERROR, itemNode);
               LogConsole.verifyUnique(gradeName);
            } else {
               workspace.getHistory().mapMethod(item, group, record, grade);
            }

            Iterator tagNodes = itemNode.getElementsByTag(strings[62]).iterator();

            while(tagNodes.hasNext()) {
               Tag tag = ErrorReporter.findTag(workspace, ((Node2)tagNodes.next()).getAttr(""));
               if(tag != null) {
                  item.getTags(group).add(tag);
               }
            }

            Node2 textNode = itemNode.findFirstByTag(strings[27]);
            if(textNode != null) {
               workspace.getZones().register(group, item, record, textNode.getText());
            }
         }

         if(guards == null) {
            return;
         }
      }
   }

   public static void writeOutline(JsonWriter writer, Workspace workspace, Catalog outline, List<NodeGroup> groups, List<Record> records) {
      TextUtil[] guards = Node2.getGuards();
      if(groups == null) {
         groups = workspace.getDocumentList();
      }

      if(records == null) {
         records = workspace.getBuffers().getItemsFor(outline);
      }

      writer.name(strings[87]);
      writer.stringProperty(strings[13], outline.getName());
      Iterator groupIterator = groups.iterator();

      while(groupIterator.hasNext()) {
         NodeGroup group = (NodeGroup)groupIterator.next();
         CachingRule context = workspace.getRenderedSource(outline, group);
         writer.name(strings[60]);
         writer.stringProperty(strings[13], group.getName());
         if(guards == null) {
            return;
         }

         Iterator recordIterator = records.iterator();

         while(recordIterator.hasNext()) {
            Record record = (Record)recordIterator.next();
            if(Record.isNone(record)) {
               continue;
            }

            writer.name(strings[7]);
            writer.stringProperty(strings[13], record.getName());

            for(Node node : outline.getItems()) {
               if(node instanceof ConfigNode) {
                  writeOutlineNode(writer, node, context, record);
               } else {
                  DebugLog.logPair(strings[35], node);
               }
            }

            writer.value(strings[7]);
         }

         writer.value(strings[60]);
      }

      writer.value(strings[2]);
   }

   private static void writeOutlineNode(JsonWriter writer, Node node, CachingRule context, Record record) {
      TextUtil[] guards = Node2.getGuards();
      ConfigNode group = node.getBody();
      double value = group.valueFor(context, record);
      writer.name(strings[25]);
      writer.stringProperty(strings[13], group.getKey());
      if(value == -1.0D) {
         writer.stringProperty(strings[80], "");
      } else if(value == -3.0D) {
         writer.stringProperty(strings[80], "");
      } else if(value == -2.0D) {
         writer.stringProperty(strings[80], strings[50]);
      } else {
         writer.stringProperty(strings[80], Math.round(value * 100.0D));
      }

      writer.stringProperty(strings[38], context.evaluate3((TreeNode2)group));
      Workspace workspace = context.getRoot();
      NodeGroup nodeGroup = context.getScope();
      String label = workspace.getZones().evaluate(nodeGroup, node, record);
      writer.optionalString(strings[27], label);
      writer.value(strings[42]);

      for(Node child : group.getChildren()) {
         if(child instanceof ConfigNode) {
            writeOutlineNode(writer, child, context, record);
         }

         if(guards == null) {
            break;
         }
      }
   }

   // ---- the names that the file opener reads the plans' section by and the project window writes its cells by

   public static void readSection(Node2 root, Workspace workspace, String source) {
      readSelectedPages(root, workspace, source);
   }

   public static void writeProject(JsonWriter writer, Workspace workspace, Collection<Valuation> valuations, List<Record> records) {
      writeCells(writer, workspace, valuations, records);
   }

   public static void writeTable(JsonWriter writer, Workspace workspace) {
      ValueList values = workspace.getStats();
      TextUtil[] guards = Node2.getGuards();
      writer.name(strings[75]);
      Iterator pages = workspace.getPages().getAllItems().iterator();

      while(pages.hasNext()) {
         ModuleNode node = (ModuleNode)pages.next();
         if(guards == null) {
            return;
         }

         if(node.isHidden()) {
            continue;
         }

         for(Adjustment adjustment : values.getItems()) {
            if(!adjustment.isEnabled()) {
               continue;
            }

            Slot slot = node.getPositionValue(adjustment);
            if(slot == null) {
               continue;
            }

            Quantity magnitude = slot.pickMagnitude();
            String label = slot.getLabel();
            if(Quantity.isEmptyOrNull(magnitude) && (label == null || label.isEmpty())) {
               continue;
            }

            writer.name(strings[39]);
            writer.stringProperty(strings[6], node.getName());
            writer.stringProperty(strings[18], adjustment.toString());
            if(magnitude != null) {
               magnitude.write(writer);
            }

            Iterator keys = slot.getKeys().iterator();

            while(keys.hasNext()) {
               Footnote key = (Footnote)keys.next();
               writer.writeStringProperty(strings[10], key.getQualifiedName());
            }

            writer.optionalString(strings[27], label);
            writer.beginObject();
         }
      }

      writer.beginObject();
   }

   public static void readTable(Node2 root, Workspace workspace, String source) {
      LogConsole.refreshMenuAndLog(LogLevel.INFO, strings[90] + source);
      Context2 pages = workspace.getPages();
      TextUtil[] guards = Node2.getGuards();
      ArgList controller = workspace.getController();
      Node2 table = root.findFirstByTag(strings[29]);
      if(table == null) {
         return;
      }

      for(Node2 node : table.getElementsByTag(strings[39])) {
         String name = stripBrackets(node.putAttr(strings[6], (String)null));
         ModuleNode module = pages.findItem(name);
         if(guards == null) {
            return;
         }

         if(module == null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[75]);
            LogConsole.logValue(LogLevel.ERROR, node);
            LogConsole.verifyProperty(name);
            continue;
         }

         String adjustmentName = node.putAttr(strings[18], (String)null);
         if(adjustmentName == null) {
            continue;
         }

         Quantity magnitude = controller.parseValue(node);
         Adjustment adjustment = Adjustment.parse(adjustmentName);
         Set<Footnote> keys = parseAttrKeySet(node, adjustment, strings[75]);
         Node2 textNode = node.findFirstByTag(strings[27]);
         String text = textNode == null?null:textNode.getText();
         module.setPositionValue(adjustment, new Slot(workspace, magnitude, keys, text));
      }

      workspace.reset();
   }

   public static void writeKeys(CompactXmlWriter writer, MatrixCells cells) {
      ValueList values = cells.getWorkspace().getStats();
      writer.name(strings[67]);
      TextUtil[] guards = Node2.getGuards();
      Iterator defaults = cells.getDefaults().iterator();

      while(defaults.hasNext()) {
         ModuleNode node = (ModuleNode)defaults.next();
         writer.name(strings[6]);
         writer.stringProperty("", node.getName());
         NodeGroup profile = node.getProfile();
         if(guards == null) {
            return;
         }

         Iterator items = values.getItems().iterator();

         while(items.hasNext()) {
            Adjustment adjustment = (Adjustment)items.next();
            if(!adjustment.isEnabled()) {
               continue;
            }

            Slot slot = cells.getValue(node, adjustment);
            if(slot == null) {
               continue;
            }

            Quantity magnitude = readLayoutValue(cells, node, adjustment);
            String label = slot.getLabel();
            if(Quantity.isEmptyOrNull(magnitude) && (label == null || label.isEmpty())) {
               continue;
            }

            writer.name(strings[39]);
            writer.stringProperty(strings[18], adjustment.toString());
            if(magnitude != null) {
               magnitude.write(writer);
            }

            Iterator keys = slot.getKeys().iterator();

            while(keys.hasNext()) {
               Footnote key = (Footnote)keys.next();
               writer.writeStringProperty(strings[10], key.getQualifiedName());
            }

            writer.optionalString(strings[27], label);
            writer.beginObject();
         }

         Iterator groups = cells.getCellsFor(node).iterator();

         while(groups.hasNext()) {
            NodeGroup group = (NodeGroup)groups.next();
            // the node's own profile is implied and not written
            if(group != profile) {
               writer.name(strings[60]);
               writer.stringProperty("", group.getName());
               writer.beginObject();
            }
         }

         writer.beginObject();
      }

      writer.beginObject();
   }

   private static Quantity readLayoutValue(MatrixCells cells, ModuleNode node, Adjustment adjustment) {
      if(cells.contains(node, NameRegistry.getNoneEntry())) {
         return Quantity.createSpecial();
      }

      Slot slot = cells.getValue(node, adjustment);
      if(slot == null) {
         return Quantity.zero();
      }

      Quantity magnitude = slot.pickMagnitude();
      if(magnitude == null) {
         return Quantity.zero();
      }

      return magnitude;
   }

   public static void readKeys(Node2 root, MatrixCells cells, String source) {
      TextUtil[] guards = Node2.getGuards();
      LogConsole.refreshMenuAndLog(LogLevel.INFO, strings[5] + source);
      Workspace workspace = cells.getWorkspace();
      ModuleTree documents = workspace.getDocuments();
      ArgList controller = workspace.getController();
      Node2 entries = root;
      if(!entries.getTagName().equals(strings[82])) {
         entries = root.findFirstByTag(strings[82]);
      }

      if(entries == null) {
         return;
      }

      for(Node2 entry : entries.getElementsByTag(strings[6])) {
         String name = entry.putAttr("", (String)null);
         ModuleNode module = workspace.getPages().findItem(name);
         if(guards == null) {
            return;
         }

         if(module == null || !module.hasReservedTag()) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[72]);
            LogConsole.logValue(LogLevel.ERROR, entry);
            LogConsole.verifyProperty(name);
            continue;
         }

         for(Node2 child : entry.getElementsByTag(strings[39])) {
            Adjustment adjustment = Adjustment.parse(child.putAttr(strings[18], (String)null));
            if(adjustment == null) {
               LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[82]);
               LogConsole.logValue(LogLevel.ERROR, child);
               continue;
            }

            Quantity magnitude = controller.parseValue(child);
            Node2 textNode = child.findFirstByTag(strings[27]);
            String text = textNode == null?null:textNode.getText();
            cells.setAttr(module, adjustment, new Slot(workspace, magnitude, null, text));
         }

         for(Node2 child : entry.getElementsByTag(strings[60])) {
            String groupName = child.putAttr("", (String)null);
            NodeGroup group = documents.findByName(groupName);
            if(group == null) {
               LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[68]);
               LogConsole.logValue(LogLevel.ERROR, child);
               LogConsole.logTotal(groupName);
               continue;
            }

            cells.addGroup(module, group);
         }
      }

      workspace.reset();
   }

   public static void writeValuesAlt(JsonWriter writer, Workspace workspace, Set<FlagSnapshot> cells) {
      TextUtil[] guards = Node2.getGuards();
      Set<ModuleNode> owners = null;
      if(cells != null) {
         owners = new HashSet<>();

         for(FlagSnapshot cell : cells) {
            owners.add(cell.getOwner());
            if(guards == null) {
               break;
            }
         }
      }

      PriceTable table = workspace.getMonitor();
      writer.name(strings[52]);
      Iterator pages = workspace.getPages().getAllItems().iterator();

      while(pages.hasNext()) {
         ModuleNode node = (ModuleNode)pages.next();
         if(guards == null) {
            return;
         }

         if(owners != null && !owners.contains(node) || node.isHidden()) {
            continue;
         }

         for(ThreatEntry key : workspace.getLinks()) {
            FlagSnapshot cell = table.find(node, key);
            if(cell == null || cells != null && !cells.contains(cell)) {
               continue;
            }

            Measure price = table.getPrice(node, key);
            if(price == null || price == Measure.BLANK) {
               continue;
            }

            Adjustment fee = table.getFee(node, key);
            if(fee == null || fee == Adjustment.BLANK) {
               continue;
            }

            writer.name(strings[39]);
            writer.stringProperty(strings[6], node.getName());
            writer.stringProperty(strings[47], key.getName());
            writer.stringProperty(strings[8], price.value());
            writer.stringProperty(strings[18], fee.toString());
            writer.optionalString(strings[27], cell.getText());
            writer.beginObject();
         }
      }

      writer.beginObject();
   }

   public static void readVariants(Node2 root, Workspace workspace, String source, Navigator navigator) {
      LogConsole.refreshMenuAndLog(LogLevel.INFO, strings[17] + source);
      Context2 pages = workspace.getPages();
      TextUtil[] guards = Node2.getGuards();
      Node2 variants = root.findFirstByTag(strings[65]);
      if(variants == null) {
         return;
      }

      if(navigator != null) {
         navigator.clear();
      }

      for(Node2 node : variants.getElementsByTag(strings[83])) {
         String name = stripBrackets(node.putAttr(strings[6], (String)null));
         ModuleNode module = pages.findItem(name);
         if(guards == null) {
            return;
         }

         if(module == null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[52]);
            LogConsole.logValue(LogLevel.ERROR, node);
            LogConsole.verifyProperty(name);
            continue;
         }

         String keyName = stripBrackets(node.putAttr(strings[47], (String)null));
         ThreatEntry key = ThreatCatalog.find(keyName);
         if(key == null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[52]);
            LogConsole.logValue(LogLevel.ERROR, node);
            LogConsole.verifyStatus(keyName);
            continue;
         }

         String recordName = node.getAttr(strings[7]);
         if(recordName == null) {
            readVariant(workspace, module, key, node, navigator);
         } else {
            Record record = ErrorReporter.findRecord(workspace, recordName);
            if(record != null) {
               readVariantOverride(workspace, record, module, key, node);
            }
         }
      }

      workspace.markDirty();
      workspace.clearAll();
   }

   private static void readVariant(Workspace workspace, ModuleNode module, ThreatEntry key, Node2 node, Navigator navigator) {
      PriceTable table = workspace.getMonitor();
      float value = node.getFloatAttr(strings[8], 0.0F);
      if(value <= 0.0D) {
         return;
      }

      String adjustmentName = node.putAttr(strings[18], (String)null);
      if(adjustmentName == null) {
         return;
      }

      UndoStep step = null;
      if(navigator != null) {
         step = new UndoStep(table, module, key, null);
         step.begin();
         navigator.addItem(step);
      }

      table.removeRule(module, key);
      FlagSnapshot cell = table.find(module, key);
      if(cell == null) {
         cell = new FlagSnapshot(module, key);
         table.addIfValid(cell);
      }

      cell.setStyle(Measure.of(value));
      cell.setFallbackRaw(Adjustment.parse(adjustmentName));

      try {
         cell.setText(node.findFirstByTag(strings[27]).getText());
      } catch (Exception e) {
         // the text element is optional
      }

      if(navigator != null) {
         step.end();
      }
   }

   private static void readVariantOverride(Workspace workspace, Record record, ModuleNode module, ThreatEntry key, Node2 node) {
      float value = node.getFloatAttr(strings[8], -1.0F);
      if(value < 0.0F) {
         return;
      }

      workspace.putCachedMeasure(module, key, record, Measure.of(value));
   }

   public static void writeHeaders(JsonWriter writer, Workspace workspace, Iterable<Item> items, List<Record> records) {
      TextUtil[] guards = Node2.getGuards();
      if(items == null) {
         items = Arrays.asList(workspace.getPrinter().getCandidates());
      }

      if(records == null) {
         records = new ArrayList<>();
         records.add(Record.SENTINEL);
         records.addAll(workspace.getBuffers().getItems());
      }

      writer.name(strings[24]);
      Iterator recordIterator = records.iterator();

      while(recordIterator.hasNext()) {
         Record record = (Record)recordIterator.next();
         writer.name(strings[7]);
         if(guards == null) {
            writer.value(strings[13]);
            return;
         }

         writer.stringProperty(strings[13], record == null?strings[3]:record.getName());

         for(Item item : items) {
            CatalogKey axis = item.getAxis();
            writer.name(strings[81]);
            writer.stringProperty(strings[76], item.getModule().getName());
            writeRef(writer, axis);
            writer.stringProperty(strings[80], item.getModule().getValue(axis));
            writer.stringProperty(strings[9], item.getModule().getQuantity(axis));
            writer.stringProperty(strings[47], item.getCategory().getName());
            FlagSnapshot.writeKind(writer, item.getDayCount());
            writer.stringProperty(strings[8], item.getMeasure(record).value());
            writer.stringProperty(strings[46], item.getQuantity(record));
            if(workspace.isSecondaryMode()) {
               writer.stringProperty(strings[77], item.getAltValue(record));
            } else {
               writer.stringProperty(strings[77], item.getFallbackQuantity(record));
            }

            writer.beginObject();
         }

         writer.beginObject();
      }

      writer.value(strings[55]);
   }

   public static void writeHeadersWithValues(JsonWriter writer, Workspace workspace, Iterable<Item> items, List<Record> records, RuleLookup lookup) {
      TextUtil[] guards = Node2.getGuards();
      if(items == null) {
         items = Arrays.asList(workspace.getPrinter().getCandidates());
      }

      if(records == null) {
         records = new ArrayList<>();
         records.add(Record.SENTINEL);
         records.addAll(workspace.getBuffers().getItems());
      }

      Map<String, String> changes = new HashMap<>();
      writer.name(strings[55]);

      for(Record record : records) {
         writer.name(strings[7]);
         if(guards == null) {
            writer.value(strings[13]);
            return;
         }

         writer.stringProperty(strings[13], record == null?strings[3]:record.getName());

         for(Item item : items) {
            ModuleNode node = item.getModule();
            CatalogKey axis = item.getAxis();
            CatalogItemBase category = item.getCategory();
            String quantity = item.getQuantity(record).getText();
            if(quantity == null) {
               DebugLog.info(strings[30]);
            }

            if(item.getAltValue(record) == null) {
               DebugLog.info(strings[48]);
            }

            String fallback;
            if(workspace.isSecondaryMode()) {
               fallback = item.getAltValue(record).getText();
            } else {
               fallback = item.getFallbackQuantity(record).getText();
            }

            changes.clear();
            putLayoutEntry(changes, strings[46], quantity, lookup.findPrimary(node, category, axis, record));
            if(workspace.isSecondaryMode()) {
               putEntry(changes, strings[77], fallback, lookup.findSecondary(node, category, axis, record));
            } else {
               putLayoutEntry(changes, strings[77], fallback, lookup.findTertiary(node, category, axis, record));
            }

            if(changes.isEmpty()) {
               continue;
            }

            writer.name(strings[81]);
            writer.stringProperty(strings[6], node.getName());
            writeRef(writer, axis);
            writer.stringProperty(strings[80], node.getValue(axis));
            writer.stringProperty(strings[15], node.getEffectiveValue(axis));
            writer.stringProperty(strings[47], category.getName());
            FlagSnapshot.writeKind(writer, item.getDayCount());
            writer.stringProperty(strings[8], item.getMeasure(record).value());
            writer.stringProperty(strings[46], quantity);
            writer.stringProperty(strings[77], fallback);

            for(Map.Entry<String, String> change : changes.entrySet()) {
               writer.stringProperty(change.getKey(), change.getValue());
            }

            writer.beginObject();
         }

         writer.beginObject();
      }

      writer.value(strings[55]);
   }

   private static void writeRef(JsonWriter writer, CatalogKey axis) {
      if(axis == null) {
         return;
      }

      writer.stringProperty(strings[4], axis.getShortName());
      writer.stringProperty(strings[91], axis.getFirstAlias());
   }

   private static void putEntry(Map<String, String> changes, String key, String expected, CashFlow value) {
      TextUtil[] guards = Node2.getGuards();
      if(value == null) {
         changes.put(strings[86] + key, "");
         if(guards != null) {
            return;
         }
      }

      String text = value.getText();
      if(!expected.equals(text)) {
         changes.put(strings[86] + key, text);
      }
   }

   private static void putLayoutEntry(Map<String, String> changes, String key, String expected, Quantity value) {
      TextUtil[] guards = Node2.getGuards();
      if(value == null) {
         changes.put(strings[21] + key, "");
         if(guards != null) {
            return;
         }
      }

      String text = value.toString();
      if(!expected.equals(text)) {
         changes.put(strings[86] + key, text);
      }
   }

   public static void writeCells(JsonWriter writer, Workspace workspace, Collection<Valuation> valuations, List<Record> records) {
      TextUtil[] guards = Node2.getGuards();
      if(records == null) {
         records = new ArrayList<>();
         records.add(Record.SENTINEL);
         records.addAll(workspace.getBuffers().getItems());
      }

      if(valuations == null) {
         valuations = workspace.getRendererContext().getValuations();
      }

      writer.name(strings[26]);

      for(Record record : records) {
         writer.name(strings[40]);
         if(guards == null) {
            writer.value(strings[20]);
            return;
         }

         writer.stringProperty(strings[20], record == null?strings[69]:record.getName());

         for(Valuation valuation : valuations) {
            CatalogKey axis = valuation.getAxis();
            writer.name(strings[64]);
            writer.stringProperty(strings[51], valuation.getSource().getName());
            writer.stringProperty(strings[23], valuation.getTarget().getName());
            writer.stringProperty(strings[44], axis.getShortName());
            writer.stringProperty(strings[12], axis.getFirstAlias());
            writer.stringProperty(strings[78], valuation.getLastKey().getKey());
            writer.stringProperty(strings[61], valuation.getSource().getValue(axis));
            writer.stringProperty(strings[0], valuation.getCategory().getName());
            writer.stringProperty(strings[53], valuation.getMeasure(record).value());
            DayCount dayCount = valuation.getDayCount();
            if(dayCount == null) {
               DebugLog.info(strings[16]);
            }

            FlagSnapshot.writeKind(writer, dayCount);
            writer.stringProperty(strings[36], valuation.getQuantity(record));
            if(workspace.isSecondaryMode()) {
               writer.stringProperty(strings[88], valuation.getAltValue(record));
            } else {
               writer.stringProperty(strings[77], valuation.getFallbackQuantity(record));
            }

            writer.beginObject();
         }

         writer.beginObject();
      }

      writer.value(strings[63]);
   }

   public static void writeCellsWithValues(JsonWriter writer, Workspace workspace, Collection<Valuation> valuations, List<Record> records, PairRuleLookup lookup) {
      TextUtil[] guards = Node2.getGuards();
      if(records == null) {
         records = new ArrayList<>();
         records.add(Record.SENTINEL);
         records.addAll(workspace.getBuffers().getItems());
      }

      if(valuations == null) {
         valuations = workspace.getRendererContext().getValuations();
      }

      Map<String, String> changes = new HashMap<>();
      writer.name(strings[63]);
      Iterator recordIterator = records.iterator();

      while(recordIterator.hasNext()) {
         Record record = (Record)recordIterator.next();
         writer.name(strings[7]);
         if(guards == null) {
            writer.value(strings[13]);
            return;
         }

         writer.stringProperty(strings[13], record == null?strings[3]:record.getName());

         for(Valuation valuation : valuations) {
            ModuleNode source = valuation.getSource();
            ModuleNode target = valuation.getTarget();
            CatalogKey axis = valuation.getAxis();
            CatalogItemBase category = valuation.getCategory();
            String quantity = valuation.getQuantity(record).getText();
            String fallback;
            if(workspace.isSecondaryMode()) {
               fallback = valuation.getAltValue(record).getText();
            } else {
               fallback = valuation.getFallbackQuantity(record).getText();
            }

            changes.clear();
            putLayoutEntry(changes, strings[46], quantity, lookup.findPrimary(source, target, category, axis, record));
            if(workspace.isSecondaryMode()) {
               putEntry(changes, strings[77], fallback, lookup.findSecondary(source, target, category, axis, record));
            } else {
               putLayoutEntry(changes, strings[77], fallback, lookup.findTertiary(source, target, category, axis, record));
            }

            if(changes.isEmpty()) {
               continue;
            }

            writer.name(strings[81]);
            writer.stringProperty(strings[45], source.getName());
            writer.stringProperty(strings[85], target.getName());
            writer.stringProperty(strings[4], axis.getShortName());
            writer.stringProperty(strings[91], axis.getFirstAlias());
            writer.stringProperty(strings[43], valuation.getLastKey().getKey());
            writer.stringProperty(strings[80], source.getValue(axis));
            writer.stringProperty(strings[47], category.getName());
            writer.stringProperty(strings[8], valuation.getMeasure(record).value());
            FlagSnapshot.writeKind(writer, valuation.getDayCount());
            writer.stringProperty(strings[46], quantity);
            writer.stringProperty(strings[77], fallback);

            for(Map.Entry<String, String> change : changes.entrySet()) {
               writer.stringProperty(change.getKey(), change.getValue());
            }

            writer.beginObject();
         }

         writer.beginObject();
      }

      writer.value(strings[63]);
   }

   public static void writeHeadersAlt(JsonWriter writer, Workspace workspace, Iterable<Item> items, List<Record> records) {
      TextUtil[] guards = Node2.getGuards();
      if(items == null) {
         items = Arrays.asList(workspace.getPrinterContext().getCandidates());
      }

      if(records == null) {
         records = new ArrayList<>();
         records.add(Record.SENTINEL);
         records.addAll(workspace.getBuffers().getItems());
      }

      writer.name(strings[55]);
      writer.booleanProperty(strings[89], true);
      Iterator recordIterator = records.iterator();

      while(recordIterator.hasNext()) {
         Record record = (Record)recordIterator.next();
         writer.name(strings[7]);
         if(guards == null) {
            writer.value(strings[13]);
            return;
         }

         writer.stringProperty(strings[13], record == null?strings[3]:record.getName());

         for(Item item : items) {
            writer.name(strings[81]);
            writer.stringProperty(strings[6], item.getModule().getName());
            writer.stringProperty(strings[47], item.getCategory().getName());
            writer.stringProperty(strings[8], item.getMeasure(record).value());
            writer.stringProperty(strings[70], item.getAdjustment(record).toString());
            writer.stringProperty(strings[46], item.getQuantity(record));
            if(workspace.isSecondaryMode()) {
               writer.stringProperty(strings[77], item.getAltValue(record));
            } else {
               writer.stringProperty(strings[77], item.getFallbackQuantity(record));
            }

            writer.beginObject();
         }

         writer.beginObject();
      }

      writer.value(strings[55]);
   }

   public static void writeHeadersAltWithValues(JsonWriter writer, Workspace workspace, Iterable<Item> items, List<Record> records, RuleLookup lookup) {
      TextUtil[] guards = Node2.getGuards();
      if(items == null) {
         items = Arrays.asList(workspace.getPrinterContext().getCandidates());
      }

      if(records == null) {
         records = new ArrayList<>();
         records.add(Record.SENTINEL);
         records.addAll(workspace.getBuffers().getItems());
      }

      Map<String, String> changes = new HashMap<>();
      writer.name(strings[55]);
      writer.booleanProperty(strings[1], true);
      Iterator recordIterator = records.iterator();

      while(recordIterator.hasNext()) {
         Record record = (Record)recordIterator.next();
         writer.name(strings[7]);
         if(guards == null) {
            writer.value(strings[13]);
            return;
         }

         writer.stringProperty(strings[13], record == null?strings[3]:record.getName());

         for(Item item : items) {
            ModuleNode node = item.getModule();
            CatalogItemBase category = item.getCategory();
            String quantity = item.getQuantity(record).getText();
            String fallback;
            if(workspace.isSecondaryMode()) {
               fallback = item.getAltValue(record).getText();
            } else {
               fallback = item.getFallbackQuantity(record).getText();
            }

            changes.clear();
            putLayoutEntry(changes, strings[46], quantity, lookup.findPrimary(node, category, null, record));
            if(workspace.isSecondaryMode()) {
               putEntry(changes, strings[77], fallback, lookup.findSecondary(node, category, null, record));
            } else {
               putLayoutEntry(changes, strings[77], fallback, lookup.findTertiary(node, category, null, record));
            }

            if(changes.isEmpty()) {
               continue;
            }

            writer.name(strings[81]);
            writer.stringProperty(strings[6], node.getName());
            writer.stringProperty(strings[47], category.getName());
            writer.stringProperty(strings[8], item.getMeasure(record).value());
            writer.stringProperty(strings[18], item.getAdjustment(record).toString());
            writer.stringProperty(strings[46], quantity);
            writer.stringProperty(strings[77], fallback);

            for(Map.Entry<String, String> change : changes.entrySet()) {
               writer.stringProperty(change.getKey(), change.getValue());
            }

            writer.beginObject();
         }

         writer.beginObject();
      }

      writer.value(strings[55]);
   }

   public static void writeCellsAlt(JsonWriter writer, Workspace workspace, Collection<Valuation> valuations, List<Record> records) {
      TextUtil[] guards = Node2.getGuards();
      if(valuations == null) {
         valuations = workspace.getRendererContext().getValuations();
      }

      if(records == null) {
         records = new ArrayList<>();
         records.add(Record.SENTINEL);
         records.addAll(workspace.getBuffers().getItems());
      }

      writer.name(strings[63]);
      writer.booleanProperty(strings[1], true);
      Iterator recordIterator = records.iterator();

      while(recordIterator.hasNext()) {
         Record record = (Record)recordIterator.next();
         writer.name(strings[7]);
         if(guards == null) {
            writer.value(strings[13]);
            return;
         }

         writer.stringProperty(strings[13], record == null?strings[3]:record.getName());

         for(Valuation valuation : valuations) {
            writer.name(strings[81]);
            writer.stringProperty(strings[45], valuation.getSource().getName());
            writer.stringProperty(strings[85], valuation.getTarget().getName());
            writer.stringProperty(strings[47], valuation.getCategory().getName());
            writer.stringProperty(strings[8], valuation.getMeasure(record).value());
            writer.stringProperty(strings[18], valuation.getAdjustment(record).toString());
            writer.stringProperty(strings[46], valuation.getQuantity(record));
            if(workspace.isSecondaryMode()) {
               writer.stringProperty(strings[77], valuation.getAltValue(record));
            } else {
               writer.stringProperty(strings[77], valuation.getFallbackQuantity(record));
            }

            writer.beginObject();
         }

         writer.beginObject();
      }

      writer.value(strings[63]);
   }

   public static void writeCellsAltWithValues(JsonWriter writer, Workspace workspace, Collection<Valuation> valuations, List<Record> records, PairRuleLookup lookup) {
      TextUtil[] guards = Node2.getGuards();
      if(records == null) {
         records = new ArrayList<>();
         records.add(Record.SENTINEL);
         records.addAll(workspace.getBuffers().getItems());
      }

      if(valuations == null) {
         valuations = workspace.getRendererContext().getValuations();
      }

      Map<String, String> changes = new HashMap<>();
      writer.name(strings[63]);
      writer.booleanProperty(strings[1], true);
      Iterator recordIterator = records.iterator();

      while(recordIterator.hasNext()) {
         Record record = (Record)recordIterator.next();
         writer.name(strings[7]);
         if(guards == null) {
            writer.value(strings[13]);
            return;
         }

         writer.stringProperty(strings[13], record == null?strings[3]:record.getName());

         for(Valuation valuation : valuations) {
            ModuleNode source = valuation.getSource();
            ModuleNode target = valuation.getTarget();
            CatalogItemBase category = valuation.getCategory();
            String quantity = valuation.getQuantity(record).getText();
            String fallback;
            if(workspace.isSecondaryMode()) {
               fallback = valuation.getAltValue(record).getText();
            } else {
               fallback = valuation.getFallbackQuantity(record).getText();
            }

            changes.clear();
            putLayoutEntry(changes, strings[46], quantity, lookup.findPrimary(source, target, category, null, record));
            if(workspace.isSecondaryMode()) {
               putEntry(changes, strings[77], fallback, lookup.findSecondary(source, target, category, null, record));
            } else {
               putLayoutEntry(changes, strings[77], fallback, lookup.findTertiary(source, target, category, null, record));
            }

            if(changes.isEmpty()) {
               continue;
            }

            writer.name(strings[81]);
            writer.stringProperty(strings[45], source.getName());
            writer.stringProperty(strings[85], target.getName());
            writer.stringProperty(strings[47], category.getName());
            writer.stringProperty(strings[8], valuation.getMeasure(record).value());
            writer.stringProperty(strings[18], valuation.getAdjustment(record).toString());
            writer.stringProperty(strings[46], quantity);
            writer.stringProperty(strings[77], fallback);

            for(Map.Entry<String, String> change : changes.entrySet()) {
               writer.stringProperty(change.getKey(), change.getValue());
            }

            writer.beginObject();
         }

         writer.beginObject();
      }

      writer.value(strings[63]);
   }

   private static Set<Footnote> parseKeySet(Node2 node, CatalogKey axis, String context) {
      TextUtil[] guards = Node2.getGuards();
      Set<Footnote> keys = new HashSet<>();
      Iterator children = node.getElementsByTag(strings[34]).iterator();

      while(children.hasNext()) {
         Node2 child = (Node2)children.next();
         String name = stripBrackets(child.getText());
         Footnote key = ItemRegistry.find(name);
         if(key == null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, context);
            LogConsole.logValue(LogLevel.ERROR, node);
            LogConsole.logWarningObject(name, axis, child.getIntAttr(strings[80], -1));
         } else {
            keys.add(key);
         }

         if(guards == null) {
            break;
         }
      }

      return keys;
   }

   private static Set<Footnote> parseAttrKeySet(Node2 node, Adjustment adjustment, String context) {
      TextUtil[] guards = Node2.getGuards();
      Set<Footnote> keys = new HashSet<>();

      for(Node2 child : node.getElementsByTag(strings[10])) {
         String name = stripBrackets(child.getText());
         Footnote key = ItemRegistry.find(name);
         if(key == null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, context);
            LogConsole.logValue(LogLevel.ERROR, child);
            LogConsole.logWarningReference(name, adjustment, child.getIntAttr(strings[80], -1));
         } else {
            keys.add(key);
         }

         if(guards == null) {
            break;
         }
      }

      return keys;
   }

   private static TreeItem2 readTreeItem(Node2 node) {
      String name = node.putAttr(strings[13], (String)null);
      String code = node.putAttr(strings[58], (String)null);
      TreeItem2 item = registry.findByPath(name, code);
      if(item == null) {
         LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[59]);
         LogConsole.logValue(LogLevel.ERROR, node);
         LogConsole.reportOnce(name);
      }

      return item;
   }

   // Returns the text between the first '[' and the following ']', or the input when there is no such pair.
   private static String stripBrackets(String text) {
      if(text != null && !text.isEmpty()) {
         int open = text.indexOf(91);
         if(open < 0) {
            return text;
         } else {
            int close = text.indexOf(93, open);
            return close < 0?text:text.substring(open + 1, close);
         }
      } else {
         return text;
      }
   }

   // Decodes the string table from two length-prefixed blocks.
   static {
      String[] table = new String[93];
      Arrays.fill(table, "");
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u0006';
      int position = -1;
      int key = 19;
      boolean lastBlock = false;

      while (dataLength > 0) {
         position++;
         char[] chars = data.substring(position, position + chunkLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 10;
               break;
            case 1:
               mask = 14;
               break;
            case 2:
               mask = 81;
               break;
            case 3:
               mask = 38;
               break;
            case 4:
               mask = 24;
               break;
            case 5:
               mask = 99;
               break;
            default:
               mask = 82;
               break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while(index < chars.length);

         table[count++] = new String(chars).intern();
         position += chunkLength;
         if(position < dataLength) {
            chunkLength = data.charAt(position);
            continue;
         }

         if(lastBlock) {
            break;
         }

         data = "";
         dataLength = "".length();
         chunkLength = '\t';
         position = -1;
         key = 114;
         lastBlock = true;
      }

      strings = table;
      registry = ResourceHub.getDefaultCatalog();
   }
}
