/*
 * Builds text reports over a catalog tree and writes them through a MultiSink. Each entry point
 * (writeTree, writeDetails, writeSummary, writeProperties, exportSelected) walks the root items
 * depth-first and filters them with shouldInclude. Most passes then emit one titled section per
 * node group or per record, made of a header row and one row of cells per node. Column names held
 * by the RowFormatter decide which cells and header titles are produced. Every visited node is
 * also pushed onto a shared path and an ancestor context list, which later property and tag
 * listings read back.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TreeReportBuilder {
   /**
    * Source of the catalog, tag state, decision table, colors and printer used throughout the
    * report.
    */
   private final ActionContext context;
   private final Attributes settings;
   private final Workspace resolver;
   private final AccessManager metrics;
   private final Catalog root;
   private final MultiSink writer;
   /**
    * Recreated by each public write pass from the writer and the current column count; every use
    * checks it for null first.
    */
   private Collector progress;
   /**
    * Two-sided style set filled in the constructor (bold and italic on one side, plain and
    * underline on the other) and passed to writeEach for header rows.
    */
   private final DualChannel styles;
   /**
    * Node groups loaded from the context's group keys; most passes write one section per group.
    */
   private final List<NodeGroup> columns;
   /**
    * Records loaded from the context's record keys, with the sentinel entry removed in the
    * constructor.
    */
   private final List<Record> groups;
   private final RowFormatter options;
   /**
    * Modules chosen by NodeSelector; writeNode writes only modules found in this set.
    */
   private final Set<TreeItem2> visibleNodes;
   /**
    * Every node passed to pushPath, in visit order, for the current pass; writeColumnsBody and
    * writeRowDetails replay it after the rows are written.
    */
   private final List<TreeNode2> path;
   /**
    * One CachingRule per node group, filled by writeRecordSections before any rows and read back
    * by writeSectionRow.
    */
   private final Map<NodeGroup, CachingRule> columnStates;
   /**
    * Text table of 47 entries filled once by the static initializer and looked up by index
    * everywhere.
    */
   private static final String[] strings;

   /**
    * Returns null when the context has no catalog, so callers must check the result before using
    * it.
    */
   static TreeReportBuilder create(ActionContext context) {
      return context.findCatalog(null) == null ? null : new TreeReportBuilder(context);
   }

   /**
    * Resolver is assigned before metrics because the zone manager is obtained from the workspace.
    */
   private TreeReportBuilder(ActionContext context) {
      this.path = new ArrayList<>();
      this.columnStates = new HashMap<>();
      this.context = context;
      this.settings = context.getAttributes();
      this.resolver = context.getWorkspace();
      this.metrics = this.resolver.getZones();
      this.writer = new MultiSink(context);
      this.root = context.findCatalog(null);
      this.styles = new DualChannel();
      this.styles.sendLeft(new CellStyle2(TextStyle.bold));
      this.styles.sendLeft(new CellStyle2(TextStyle.italic));
      this.styles.sendRight(new CellStyle2(TextStyle.plain));
      this.styles.sendRight(new CellStyle2(TextStyle.underline));
      this.columns = context.loadGroups(context.groupKeys());
      this.groups = context.loadRecords(context.recordKeys());
      // List.remove(Object) drops only the first entry equal to the sentinel.
      this.groups.remove(Record.SENTINEL);
      // The pruner is handed to the RowFormatter, whose accepts method gates every node in
      // shouldInclude.
      NodePruner pruner = new NodePruner(context, this.settings);
      this.options = new RowFormatter(this.root, this.settings, context, pruner);
      this.visibleNodes = new NodeSelector(context, this.settings).getModules();
   }

   /**
    * Collects the root items that pass shouldInclude with no evaluator and hands them to
    * writeOptional together with the start id read from settings. Nothing is written when the
    * start id is null or empty.
    */
   void exportSelected() {
      if (this.root != null) {
         String startId = this.settings.putAttr(strings[25], (String)null);
         if (startId != null && !startId.isEmpty()) {
            List<Node> items = new ArrayList<>();

            for(Node item : this.root.getItems()) {
               if (!this.shouldInclude(item, (ScoreEvaluator2)null)) {
                  continue;
               }

               items.add(item);
            }

            this.context.writeOptional(this.root, startId, items);
         }
      }
   }

   /**
    * Decides whether a node appears in a report. A node reporting isVisible2 is judged by the
    * first child of its parent instead. Any exception from that lookup is logged, and the node is
    * then judged itself. It must first pass the formatter's accepts check. With no evaluator or no
    * threshold it is included. Otherwise its match mode must score below the threshold, either for
    * the formatter's chosen record or for at least one non-sentinel untagged record. For example,
    * with threshold value 3 and records scoring 5 and 2, the second record includes the node.
    */
   private boolean shouldInclude(Node item, ScoreEvaluator2 target) {
      try {
         if (item.isVisible2()) {
            Object group = item.getParentNode().getChildren().get(0);
            return this.shouldInclude((Node)group, target);
         }
      } catch (Exception e) {
         DebugLog.logThrowable(e);
      }

      if (!this.options.accepts(item)) {
         return false;
      } else if (target == null) {
         return true;
      } else if (this.options.getThreshold() == null) {
         return true;
      } else if (this.options.getRecord() != null) {
         Outcome value = item.findMatch(target, this.options.getRecord());
         return value.getMode().getValue() < this.options.getThreshold().getValue();
      } else {
         for(Record record : this.groups) {
            if (!record.isSentinel() && !record.hasTags()) {
               Outcome value = item.findMatch(target, record);
               if (value.getMode().getValue() < this.options.getThreshold().getValue()) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * For each node group, writes a heading and then the indented tree of accepted root items
    * together with their visible modules. The ancestor list is reused across groups because
    * pushPath trims it to the current depth.
    */
   void writeTree() {
      if (this.root != null) {
         this.progress = Collector.create(this.writer, this.options.getColumnCount());
         List<TreeNode2> context = new ArrayList<>();
         // When settings carry the matching tag, the paragraphs built from that attribute block
         // become the formatter's groups before any rows are written.
         Attributes sourceInfo = this.settings.findFirstByAnyTag(new String[]{strings[14]});
         if (sourceInfo != null) {
            List<TreeNode4> tagNodes = (new ParagraphListBuilder(new ActionContext(this.context, sourceInfo))).build();
            this.options.setGroups(tagNodes);
         }

         for(NodeGroup group : this.columns) {
            this.options.setGroup(group);
            this.writer.writeFooter(String.format(strings[6], TextUtil.translate(strings[15]), group.toString()));

            for(Node branch : this.root.getItems()) {
               if (this.shouldInclude(branch, (ScoreEvaluator2)null)) {
                  this.appendNode(context, 0, branch);
               }
            }

            this.writer.flushAll();
            if (this.progress != null) {
               this.progress.flush(this.options.visibleNodes);
            }
         }

      }
   }

   /**
    * Writes a node's label and then recurses into its children. A ConfigNode is skipped together
    * with its whole subtree. Depth 0 is written as a heading and deeper levels as counted,
    * indented lines. After each child's subtree, the child's branch module tree is written at the
    * child's own depth.
    */
   private void appendNode(List<TreeNode2> context, int depth, Node item) {
      if (item != null) {
         if (!(item instanceof ConfigNode)) {
            if (this.shouldInclude(item, (ScoreEvaluator2)null)) {
               this.pushPath(context, depth, item);
               if (depth == 0) {
                  this.writer.writeFooter(this.options.labelOf(item));
               } else {
                  this.writer.writeCounted(depth, this.options.labelOf(item));
               }

               for(Node child : item.getChildren()) {
                  this.appendNode(context, depth + 1, child);
                  this.writeNode(depth + 1, child.getBranch());
               }
            }
         }
      }
   }

   /**
    * Writes a module and its descendants. A module missing from visibleNodes is skipped along with
    * all of its children, even if some of them are in the set.
    */
   private void writeNode(int depth, TreeItem2 module) {
      if (module != null) {
         if (this.visibleNodes.contains(module)) {
            if (depth == 0) {
               this.writer.writeFooter(this.options.labelOfModule(module));
            } else {
               this.writer.writeCounted(depth, this.options.labelOfModule(module));
            }

            for(TreeItem2 child : module.getChildren()) {
               this.writeNode(depth + 1, child);
            }

         }
      }
   }

   /**
    * Detail report, one section per node group. Each section has a header row, one row per
    * accepted node scored against that group's rule cache, then property blocks and tag listings
    * for the nodes visited. Node settings replace the column setup, and without them a single
    * default column is added.
    */
   void writeDetails() {
      if (this.root != null) {
         this.progress = Collector.create(this.writer, this.options.getColumnCount());
         Attributes logSettings = this.settings.findFirstByAnyTag(new String[]{strings[26]});
         if (logSettings != null) {
            List<TreeNode4> sourceNodes = (new ParagraphListBuilder(new ActionContext(this.context, logSettings))).build();
            this.options.setGroups(sourceNodes);
         }

         Attributes nodeSettings = this.settings.findFirstByAnyTag(new String[]{strings[0], strings[10]});
         if (nodeSettings != null) {
            this.options.setSettings(nodeSettings);
         } else {
            this.options.addColumn(strings[45]);
         }

         List<TreeNode2> context = new ArrayList<>();

         for(NodeGroup group : this.columns) {
            // Path is cleared per group so the property and tag listings cover only nodes visited
            // in this section.
            this.path.clear();
            this.options.setGroup(group);
            CachingRule ruleCache = this.resolver.getRenderedSource(this.root, group);
            this.writer.writeFooter(String.format(strings[6], TextUtil.translate(strings[43]), group.toString()));
            this.writer.startSection();
            this.pushAll(this.groups);

            for(Node branch : this.root.getItems()) {
               if (this.shouldInclude(branch, ruleCache)) {
                  this.appendDetailNode(context, 0, branch, ruleCache);
               }
            }

            this.writer.closeSection();
            this.writer.flushAll();
            this.writeColumnsBody();
            this.writeRowDetails(group);
            if (this.progress != null) {
               this.progress.flush(this.options.visibleNodes);
            }

            this.writer.flushAll();
         }

      }
   }

   /**
    * Writes one detail row for the node and then recurses. Children are visited through their
    * bodies, and a null body ends that branch at the null check. Columns not named here add no
    * cell to the row.
    */
   private void appendDetailNode(List<TreeNode2> context, int depth, Node item, CachingRule ruleCache) {
      if (item != null) {
         if (this.shouldInclude(item, ruleCache)) {
            this.pushPath(context, depth, item);
            List<TreeNode4> currentNodes = new ArrayList<>();
            this.addColumnCell(currentNodes, context, depth, item, ruleCache.getScope());

            for(String s : this.options.getColumnNames()) {
               // Tag cell: names of tags that are both present in the node's style for the group
               // and active, where a null active list counts every tag as active. Names follow
               // reader order, joined by a separator. For example, reader tags A, B, C with A and
               // C set and no active list gives A, the separator, then C.
               if ((s.equals(strings[13]) || s.equals(strings[1])) && Display.isStandard()) {
                  NodeGroup group = ruleCache.getScope();
                  List<Tag> activeTags = this.context.getActiveTags();
                  StringBuilder tagString = new StringBuilder();

                  for(Tag tag : this.resolver.getReader().getItems()) {
                     boolean isActive = activeTags == null || activeTags.contains(tag);
                     boolean isPresent = item.resolveStyle(group).contains(tag);
                     if (isActive && isPresent) {
                        if (tagString.length() > 0) {
                           tagString.append(strings[23]);
                        }

                        tagString.append(tag.getName());
                     }
                  }

                  this.addText(currentNodes, tagString.toString());
               }
            }

            this.writer.writeAll(currentNodes);

            for(Node childBranch : item.getChildren()) {
               this.appendDetailNode(context, depth + 1, childBranch.getBody(), ruleCache);
            }
         }
      }
   }

   /**
    * Summary report. When the mode attribute matches, it writes one section per record with a
    * column per node group. Otherwise it writes one section per node group with a column per
    * record. Default columns are added only when the mode settings left none.
    */
   void writeSummary() {
      if (this.root != null) {
         this.progress = Collector.create(this.writer, this.options.getColumnCount());
         Attributes sourceInfo = this.settings.findFirstByAnyTag(new String[]{strings[14]});
         if (sourceInfo != null) {
            List<TreeNode4> tagNodes = (new ParagraphListBuilder(new ActionContext(this.context, sourceInfo))).build();
            this.options.setGroups(tagNodes);
         }

         Attributes modeSettings = this.settings.findFirstByAnyTag(new String[]{strings[2], strings[41]});
         this.options.setSettings(modeSettings);
         if (this.settings.attrMatches(strings[44], strings[20])) {
            if (this.options.getColumnNames().isEmpty()) {
               this.options.addColumn(strings[19]);
            }

            this.writeRecordSections();
         } else {
            if (this.options.getColumnNames().isEmpty()) {
               this.options.addColumns(new String[]{strings[45], strings[22], strings[46]});
            }

            this.writeColumns();
         }

      }
   }

   /**
    * Builds one row for a node in a per-group section. The name cell comes first, then cells in
    * the formatter's column order.
    */
   private void writeRowCells(List<TreeNode2> context, int depth, CachingRule ruleCache, Node item) {
      NodeGroup group = ruleCache.getScope();
      List<TreeNode4> rowNodes = new ArrayList<>();
      this.addColumnCell(rowNodes, context, depth, item, group);
      // Cumulative display is on only when the preferences mode equals 1.
      boolean showCumulative = this.resolver.getPreferencesEditor().mode() == 1;

      for(String col : this.options.getColumnNames()) {
         // Verdict cell combining the rule cache's description with the decision table's verdict
         // for the group.
         if (col.equals(strings[36]) || col.equals(strings[3])) {
            DebugLog.trace(strings[37]);
            Decision decide = this.context.getDecisionTable().styleFor(group).decide(item);
            this.addText(rowNodes, this.formatLabel(ruleCache.describe(item), decide, item.isEditable()));
         } else if (col.equals(strings[7])) {
            // Color column: nothing is added when the context has no default colors, and an empty
            // cell when the rule gives no color for this node.
            if (this.context.getDefaultColors() != null) {
               BoxColor color = ruleCache.colorFor(item, this.context.getDefaultColors());
               if (color == null) {
                  this.addText(rowNodes, "");
               } else {
                  TextStyle style = new TextStyle(TextStyle.underline);
                  style.setColor(color.color);
                  rowNodes.add(new TreeNode4(style, ComparisonTable.toLabel(color)));
               }
            }
         } else if (col.equals(strings[11]) || col.equals(strings[21])) {
            // Adds one value cell per record except "none" records. The value is blanked when
            // position is not P, the outcome kind is 2 and cumulative display is on.
            for(Record record : this.groups) {
               if (!Record.isNone(record)) {
                  Outcome matchValue = item.findMatch(ruleCache, record);
                  Position pos = this.options.getPosition();
                  String valueText = pos.format(item, matchValue);
                  if (pos != Position.P && matchValue.getKind() == 2 && showCumulative) {
                     valueText = "";
                  }

                  this.addText(rowNodes, valueText);
               }
            }
         } else if (col.equals(strings[39]) || col.equals(strings[31])) {
            if (Display.isStandard()) {
               List<Tag> allowed = this.context.getActiveTags();
               StringBuilder joined = new StringBuilder();

               for(Tag tag : this.resolver.getReader().getItems()) {
                  boolean active = allowed == null || allowed.contains(tag);
                  boolean set = item.resolveStyle(group).contains(tag);
                  if (active && set) {
                     if (joined.length() > 0) {
                        joined.append(strings[40]);
                     }

                     joined.append(tag.getName());
                  }
               }

               this.addText(rowNodes, joined.toString());
            }
         }
      }

      this.writer.writeAll(rowNodes);
   }

   /**
    * Rule caches for all groups are computed up front because every row in every record section
    * reads the caches of all groups from columnStates.
    */
   private void writeRecordSections() {
      for(NodeGroup group : this.columns) {
         CachingRule ruleCache = this.resolver.getRenderedSource(this.root, group);
         this.columnStates.put(group, ruleCache);
      }

      List<TreeNode2> context = new ArrayList<>();

      for(Record record : this.groups) {
         this.path.clear();
         if (record != null && !record.equals(Record.SENTINEL)) {
            // Each non-null, non-sentinel record gets its own section with a group-name header
            // row, rows for the whole tree and a comparison table.
            this.writer.writeFooter(String.format(strings[6], TextUtil.translate(strings[9]), record));
            this.writer.flushAll();
            this.writer.startSection();
            this.writeGroups(this.columns);

            for(Node branch : this.root.getItems()) {
               this.appendSectionNode(context, 0, record, branch);
            }

            this.writer.closeSection();
            this.writer.flushAll();
            ComparisonTable.addComparison(this.context.getPrinter(), this.options.getHeaderGroup());
            this.writer.flushAll();
            if (this.progress != null) {
               this.progress.flush(this.options.visibleNodes);
            }
         }
      }
   }

   /**
    * Uses no evaluator, so only the formatter's accepts check and the visible-sibling redirect
    * decide inclusion here.
    */
   private void appendSectionNode(List<TreeNode2> context, int depth, Record record, Node item) {
      if (item != null) {
         if (this.shouldInclude(item, (ScoreEvaluator2)null)) {
            this.pushPath(context, depth, item);
            this.writeSectionRow(context, depth, record, item);

            for(Node child : item.getChildren()) {
               this.appendSectionNode(context, depth + 1, record, child.getBody());
            }
         }
      }
   }

   /**
    * Builds one row for a node in a per-record section, with one cell per node group in each
    * verdict or value column.
    */
   private void writeSectionRow(List<TreeNode2> context, int depth, Record record, Node item) {
      List<TreeNode4> currentNodes = new ArrayList<>();
      this.addCell(currentNodes, context, depth, item, record);
      boolean showCumulative = this.resolver.getPreferencesEditor().mode() == 1;

      for(String columnName : this.options.getColumnNames()) {
         if (columnName.equals(strings[28]) || columnName.equals(strings[45])) {
            DebugLog.trace(strings[35]);

            for(NodeGroup grp : this.columns) {
               CachingRule ruleCache = this.columnStates.get(grp);
               Decision decide = this.context.getDecisionTable().styleFor(grp).decide(item);
               this.addText(currentNodes, this.formatLabel(ruleCache.describe(item), decide, item.isEditable()));
            }
         } else if (columnName.equals(strings[17]) || columnName.equals(strings[19])) {
            for(NodeGroup grp : this.columns) {
               Outcome colValue = item.findMatch(this.columnStates.get(grp), record);
               Position pos = this.options.getPosition();
               // Only ready content nodes keep the configured position
               if (item.getClass() != ConfigNode.class || !item.isReady()) {
                  pos = Position.M;
               }

               // Same blanking rule as writeRowCells: non-P position, outcome kind 2 and
               // cumulative mode give an empty cell.
               String valueText = pos.format(item, colValue);
               if (pos != Position.P && colValue.getKind() == 2 && showCumulative) {
                  valueText = "";
               }

               this.addText(currentNodes, valueText);
            }
         }
      }

      this.writer.writeAll(currentNodes);
   }

   /**
    * Per-group summary. For each group it resets the path, writes a heading, header row and rows,
    * then a comparison table, property blocks and tag listings.
    */
   private void writeColumns() {
      List<TreeNode2> context = new ArrayList<>();

      for(NodeGroup grp : this.columns) {
         this.path.clear();
         this.options.setGroup(grp);
         CachingRule ruleCache = this.resolver.getRenderedSource(this.root, grp);
         this.writer.writeFooter(String.format(strings[24], TextUtil.translate(strings[27]), grp.toString()));
         this.writer.flushAll();
         this.writer.startSection();
         this.pushAll(this.groups);

         for(Node sectionItem : this.root.getItems()) {
            this.writeRowNode(context, 0, ruleCache, sectionItem);
         }

         this.writer.closeSection();
         this.writer.flushAll();
         ComparisonTable.addComparison(this.context.getPrinter(), this.options.getHeaderGroup());
         this.writeColumnsBody();
         this.writeRowDetails(grp);
         this.writer.flushAll();
         if (this.progress != null) {
            this.progress.flush(this.options.visibleNodes);
         }
      }

   }

   /**
    * Depth-first row writer. Children are visited through their bodies, so a null body stops that
    * branch.
    */
   private void writeRowNode(List<TreeNode2> context, int depth, CachingRule ruleCache, Node item) {
      if (item != null) {
         if (this.shouldInclude(item, ruleCache)) {
            this.pushPath(context, depth, item);
            this.writeRowCells(context, depth, ruleCache, item);

            for(Node childItem : item.getChildren()) {
               this.writeRowNode(context, depth + 1, ruleCache, childItem.getBody());
            }
         }
      }
   }

   /**
    * Name cell for per-record rows. The collector's count, when positive, is appended through a
    * format string. Indentation is 0.5 per depth level, so depth 2 gives 1.0. With a single
    * column, the label is wrapped in a parent node followed by a bold group-name line and a label
    * line one level deeper, for each group with a non-empty label.
    */
   private void addCell(List<TreeNode4> output, List<TreeNode2> context, int depth, Node item, Record column) {
      AxisLabelSet labels = this.metrics.labelsFor(column, item);
      String nameText = this.options.labelOf(item);
      if (this.progress != null) {
         int count = this.progress.addKeyTable(context, labels);
         if (count > 0) {
            nameText = nameText + String.format(strings[33], count);
         }
      }

      TreeNode4 labelNode = new TreeNode4(new TextStyle(TextStyle.plain, 0.5 * depth), nameText);
      if (this.options.getColumnCount() == 1) {
         TreeNode4 parent = new TreeNode4();
         parent.addChild(labelNode);

         for(NodeGroup grp : labels.groups()) {
            String grpLabel = labels.label(grp);
            if (grpLabel != null && grpLabel.length() != 0) {
               parent.addChild(new TreeNode4(new TextStyle(TextStyle.bold, 0.5 * depth), grp.getName() + ""));
               parent.addChild(new TreeNode4(new TextStyle(TextStyle.plain, 0.5 * (depth + 1)), grpLabel));
            }
         }

         output.add(parent);
      } else {
         output.add(labelNode);
      }
   }

   /**
    * Header row for per-group sections. It has a leading title, then titles chosen per column
    * name, with one title per non-null, non-sentinel record in the record columns. The argument is
    * a list of records despite its name.
    */
   private void pushAll(List<Record> columns) {
      List<String> titles = new ArrayList<>();
      titles.add(TextUtil.translate(strings[12]));

      for(String col : this.options.getColumnNames()) {
         if (col.equals(strings[28]) || col.equals(strings[45])) {
            DebugLog.trace(strings[35]);
            titles.add(TextUtil.translate(strings[45]));
         } else if (col.equals(strings[22])) {
            if (this.context.getDefaultColors() != null) {
               titles.add("");
            }
         } else if (col.equals(strings[20]) || col.equals(strings[46])) {
            for(Record column : columns) {
               if (column != null && column != Record.SENTINEL) {
                  titles.add(column.getTitle());
               }
            }
         } else if (col.equals(strings[13]) || col.equals(strings[1])) {
            if (Display.isStandard()) {
               titles.add(TextUtil.translate(strings[30]));
            }
         }
      }

      this.writer.writeEach(this.styles, titles);
   }

   /**
    * Header row for per-record sections, listing every group name once under each verdict or value
    * column.
    */
   private void writeGroups(List<NodeGroup> groupList) {
      List<String> headerStrings = new ArrayList<>();
      headerStrings.add(TextUtil.translate(strings[4]));

      for(String col : this.options.getColumnNames()) {
         if (col.equals(strings[28]) || col.equals(strings[45])) {
            DebugLog.trace(strings[35]);

            for(NodeGroup grp : groupList) {
               headerStrings.add(grp.getName());
            }
         } else if (col.equals(strings[22])) {
            if (this.context.getDefaultColors() != null) {
               headerStrings.add("");
            }
         } else if (col.equals(strings[17]) || col.equals(strings[19])) {
            for(NodeGroup grp : groupList) {
               headerStrings.add(grp.getName());
            }
         } else if (col.equals(strings[13]) || col.equals(strings[1])) {
            if (Display.isStandard()) {
               headerStrings.add(TextUtil.translate(strings[42]));
            }
         }
      }

      this.writer.writeEach(this.styles, headerStrings);
   }

   /**
    * Every data cell shares the underline style.
    */
   private void addText(List<TreeNode4> output, String text) {
      output.add(new TreeNode4(TextStyle.underline, text));
   }

   /**
    * Name cell for per-group rows, like addCell but with labels keyed by record and counted
    * through addIntTable.
    */
   private void addColumnCell(List<TreeNode4> output, List<TreeNode2> context, int depth, Node item, NodeGroup group) {
      LabelSet labels = this.metrics.labelsFor(group, this.groups, item);
      String nameText = this.options.labelOf(item);
      if (this.progress != null) {
         int count = this.progress.addIntTable(context, labels);
         if (count > 0) {
            nameText = nameText + String.format(strings[32], count);
         }
      }

      TreeNode4 labelNode = new TreeNode4(new TextStyle(TextStyle.plain, 0.5 * depth), nameText);
      if (this.options.getColumnCount() == 1) {
         TreeNode4 parent = new TreeNode4();
         parent.addChild(labelNode);

         for(Record rec : labels.records()) {
            String recLabel = labels.label(rec);
            if (recLabel != null && recLabel.length() != 0) {
               parent.addChild(new TreeNode4(new TextStyle(TextStyle.bold, 0.5 * depth), rec.getTitle() + ""));
               parent.addChild(new TreeNode4(new TextStyle(TextStyle.plain, 0.5 * (depth + 1)), recLabel));
            }
         }

         output.add(parent);
      } else {
         output.add(labelNode);
      }
   }

   /**
    * Editable items always get one fixed translated text. Otherwise the prefix, when present, is
    * followed by a separator, then the NO label only for Decision.NO and the YES label for any
    * other value, including null.
    */
   private String formatLabel(String prefix, Decision decision, boolean draft) {
      if (draft) {
         return TextUtil.translate(strings[16]);
      } else {
         String text = "";
         if (prefix != null) {
            text = text + prefix + strings[18];
         }

         if (decision == Decision.NO) {
            text = text + Decision.NO.label();
            return text;
         }

         return text + Decision.YES.label();
      }
   }

   /**
    * Keeps context as the chain of ancestors ending at this node by trimming it to depth before
    * appending. For example, context [a, b, c] with depth 1 becomes [a, node]. The path list only
    * grows.
    */
   private void pushPath(List<TreeNode2> context, int depth, TreeNode2 node) {
      this.path.add(node);

      while(context.size() > depth) {
         context.remove(context.size() - 1);
      }

      context.add(node);
   }

   /**
    * Lists properties of each visible root body using the named template, in template category and
    * key order. Label and value are written at indents 1.0 and 2.0, and null or empty values are
    * skipped. The pass returns silently when the template is absent, and a load failure is
    * reported through a dialog.
    */
   void writeProperties() {
      try {
         if (!ReportTemplate.has(strings[29])) {
            return;
         }

         ReportTemplate detailTemplate = ReportTemplate.load(strings[29]);

         for(Node rootItem : this.root.getItems()) {
            ConfigNode rootBody = rootItem.getBody();
            if (rootBody == null || !rootBody.isVisible2()) {
               continue;
            }

            Map<String, String> props = rootBody.getProperties();
            this.writer.writeFooter(rootBody.toString());

            for(String category : detailTemplate.keys()) {
               for(String propKey : detailTemplate.valuesOf(category)) {
                  String propLabel = detailTemplate.labelOf(propKey);
                  String propValue = props.get(propKey);
                  if (propValue != null && !propValue.isEmpty()) {
                     this.writer.writeRepeated(1.0, propLabel);
                     this.writer.writeRepeated(2.0, propValue);
                  }
               }
            }

            this.writer.flushAll();
         }
      } catch (LoadException e) {
         DialogReporter.reportError(this.resolver, strings[38], e);
      }
   }

   /**
    * Only in standard display: for each path node with a non-empty tag set for the group, writes
    * the node name and then its tags, one per line, in reader order.
    */
   private void writeRowDetails(NodeGroup group) {
      if (Display.isStandard()) {
         this.writer.flushAll();

         for(TreeNode2 node : this.path) {
            ItemSet tags = node.resolveStyle(group);
            if (tags != null && !tags.isEmpty()) {
               this.writer.writeFooter(node.toString());
               this.writer.resetOutput();

               for(Tag tag : this.resolver.getReader().getItems()) {
                  if (tags.contains(tag)) {
                     this.writer.writeCounted(1, tag.toString());
                  }
               }

               this.writer.endBlock();
            }
         }

      }
   }

   /**
    * Writes a property block for each visited node whose body exists and is visible. The template
    * is loaded per node, and a failure for one node is logged without stopping the others. Unlike
    * writeProperties, keys without a value are not skipped.
    */
   private void writeColumnsBody() {
      this.writer.flushAll();

      for(TreeNode2 node : this.path) {
         if (node.getBody() == null) {
            continue;
         }

         ConfigNode body = node.getBody();
         if (!body.isVisible2()) {
            continue;
         }

         try {
            ReportTemplate template = ReportTemplate.load(strings[34]);
            this.writer.flushAll();
            this.writer.writeFooter(body.toString());
            this.writer.startSection();
            Map<String, String> props = body.getProperties();

            for(String category : template.keys()) {
               for(String propKey : template.valuesOf(category)) {
                  this.writer.setIndent(2);
                  String propLabel = template.labelOf(propKey);
                  String propValue = props.get(propKey);
                  this.writer.writeText(propLabel);
                  this.writer.writeText(propValue);
                  this.writer.finishAll();
               }
            }

            this.writer.closeSection();
            this.writer.flushAll();
         } catch (Exception e) {
            DebugLog.logThrowable(e);
         }

         this.writer.flushAll();
      }

   }

   /**
    * XORs each character with the key combined with a mask that cycles through seven fixed values
    * by position, then interns the result.
    */
   private static String decrypt(String chunk, int key) {
      char[] chars = chunk.toCharArray();
      int i = 0;

      do {
         int mask;
         switch(i % 7) {
         case 0:
            mask = 86;
            break;
         case 1:
            mask = 11;
            break;
         case 2:
            mask = 6;
            break;
         case 3:
            mask = 121;
            break;
         case 4:
            mask = 55;
            break;
         case 5:
            mask = 79;
            break;
         default:
            mask = 4;
         }

         chars[i] = (char)(chars[i] ^ (key ^ mask));
         i++;
      } while (i < chars.length);

      return (new String(chars)).intern();
   }

   // Decodes the string table from two length-prefixed packed sections
   static {
      // Slots are pre-filled so any entry the loop does not reach is an empty string rather than
      // null.
      String[] decoded = new String[47];
      Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      int chunkLength = 4;
      int index = -1;
      int key = 67;
      boolean lastPart = false;

      // Each pass skips one character, decodes the chunk of the current length with the current
      // key, then reads the next chunk length from the character right after that chunk.
      while (packedLength > 0) {
         index++;
         decoded[count++] = decrypt(packed.substring(index, index + chunkLength), key);
         if ((index += chunkLength) < packedLength) {
            chunkLength = packed.charAt(index);
            continue;
         }

         // When a section runs out, the loop switches once to the second section with its own
         // initial length and key, and stops after that section ends.
         if (lastPart) {
            break;
         }

         lastPart = true;
         packed = "";
         packedLength = "".length();
         chunkLength = 7;
         index = -1;
         key = 121;
      }

      strings = decoded;
   }
}
