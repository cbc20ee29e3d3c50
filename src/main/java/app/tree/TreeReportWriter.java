/*
 * Writes a tree report for a catalog of nodes, one section per plane of the group source, after
 * asking the user for any parameters not passed in. The constructor collects options, fills fields
 * from the returned panel, then runs writeReport and closes the writer. Unless the display mode is
 * ALL, computeScores first marks every node with an integer score, and that score both prunes
 * nodes scoring zero or less and orders children through filterVisible. writeGroup, writeNode and
 * writeLeaf recurse depth first and share a path list that truncatePath keeps equal to the chain
 * from the group root to the current node.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Reports the EVLs
 */
public class TreeReportWriter extends ReportBase {

   /**
    * Taken from the constructor argument, or from the panel when that argument is null; a null
    * value after the panel stops the report before anything is written.
    */
   private Catalog scenario;
   private final AccessManager zoneCache;
   private SelectionWriter writer1;
   private MemberMatrixWriter writer2;
   private TypeListWriter writer3;
   private boolean includeYes;
   private boolean includeNo;
   /**
    * When set, a group or node is written only if the rule reports it applicable.
    */
   private boolean requireFlag;
   private ExportContext mode;
   /**
    * A null set means no filtering; otherwise only children contained in it are written.
    */
   private Set<Object> selectedGroups;
   /**
    * Recreated for each plane in writeEntry, so column state does not carry over between sections.
    */
   private ColumnTable printer;
   /**
    * Stays NA unless the display mode is BELOW_LX, where scoreDelta reads it.
    */
   private CellValue threshold = CellValue.NA;
   private Record metric1;
   private Record metric2;
   /**
    * Null in ALL mode, which turns off every score check below; otherwise rebuilt per plane by
    * computeScores.
    */
   private KeyBitIndex score;
   private final DisplayMode filterMode;

   /**
    * Null arguments become questions in the parameter panel, and any step that returns nothing
    * (cancel, no panel, no writer, no output, no scenario) leaves the constructor with no report
    * written.
    */
   public TreeReportWriter(Workspace workspace,
      Catalog inScenario,
      ExportContext inMode,
      Set<Object> groups,
      DisplayMode mode,
      GraphicsConfiguration configuration) {
      // The title is picked by whether the display mode is ALL.
      super(workspace, mode != DisplayMode.ALL ? lookupStrings[5] : lookupStrings[4]);
      try {
         this.mode = inMode;
         this.scenario = inScenario;
         this.selectedGroups = groups;
         this.filterMode = mode;

         zoneCache = workspace.getZones();

         if (isCancelled()) {
            return;
         }
         PrintWriter writer = null;
         try {
            try {
               // These eight options are always asked; the blocks below add one option for each
               // argument left null and the phase options the display mode needs.
               EnumSet<ReportOption> options = EnumSet.of(ReportOption.ASK_SOURCES,
                  ReportOption.ASK_PLANES,
                  ReportOption.ASK_CAS,
                  ReportOption.ASK_PHASES,
                  ReportOption.ASK_EXTRA,
                  ReportOption.ASK_APP,
                  ReportOption.ASK_M,
                  ReportOption.ASK_SHAPE);
               try {
                  if (inScenario == null) {
                     options.add(ReportOption.ASK_EVL);
                  }
               } catch (Exception e) {
                  throw wrapException(e);
               }
               try {
                  if (groups != null) {
                     options.add(ReportOption.ASK_SELECTION);
                  }
               } catch (Exception e) {
                  throw wrapException(e);
               }
               try {
                  if (mode == DisplayMode.BELOW_LX) {
                     options.add(ReportOption.ASK_UP_TO);
                     options.add(ReportOption.ASK_PHASE);
                  }
               } catch (Exception e) {
                  throw wrapException(e);
               }
               try {
                  if (mode == DisplayMode.BELOW_TARGET) {
                     options.add(ReportOption.ASK_PHASE_TARGET);
                     options.add(ReportOption.ASK_PHASE);
                  }
               } catch (Exception e) {
                  throw wrapException(e);
               }
               try {
                  if (inMode == null) {
                     options.add(ReportOption.ASK_METRIC);
                  }
               } catch (Exception e) {
                  throw wrapException(e);
               }
               // Answers read from the panel below override only the values passed as null, except
               // the selected items, which replace the passed set whenever the panel returns one.
               ParameterPanel panel = askParameters(options, inScenario, configuration);
               if (panel == null) {
                  return;
               }
               writer = openWriter(panel, configuration);
               if (writer == null) {
                  return;
               }
               output = createOutput(panel, writer);
               if (output == null) {
                  return;
               }
               try {
                  if (inScenario == null) {
                     this.scenario = panel.getScenario();
                  }
               } catch (Exception e) {
                  throw wrapException(e);
               }
               try {
                  if (inMode == null) {
                     this.mode = panel.getMaturityType();
                  }
               } catch (Exception e) {
                  throw wrapException(e);
               }

               // Report texts need the final scenario, so this follows its possible replacement
               // from the panel.
               this.texts = new ReportContext(workspace, panel, settings);
               this.texts.setCatalog(scenario);

               // The three sub-writers share the output and group source and are used in this
               // order by writeReport.
               writer1 = new SelectionWriter(output, workspace, groupSource);
               writer2 = new MemberMatrixWriter(output, workspace, groupSource);
               writer3 = new TypeListWriter(output, workspace, groupSource);
               includeYes = panel.isFirstFlagSet();
               includeNo = panel.isSecondFlagSet();
               requireFlag = panel.isThirdFlagSet();

               Set<Object> selected = panel.getSelectedItems();
               try {
                  if (selected != null) {
                     this.selectedGroups = selected;
                  }
               } catch (Exception e) {
                  throw wrapException(e);
               }
               if (this.scenario == null) {
                  return;
               }
               try {
                  // Both modes read the primary metric; only BELOW_LX also reads the threshold and
                  // only BELOW_TARGET the secondary metric.
                  if (mode == DisplayMode.BELOW_LX) {
                     threshold = panel.getFrequency();
                     metric1 = panel.getPrimarySelection();
                  }
               } catch (Exception e) {
                  throw wrapException(e);
               }
               try {
                  if (mode == DisplayMode.BELOW_TARGET) {
                     metric1 = panel.getPrimarySelection();
                     metric2 = panel.getSecondarySelection();
                  }
               } catch (Exception e) {
                  throw wrapException(e);
               }

               writeReport();
               finish();
            } catch (Exception ex) {
               // Failures while asking or writing are shown to the user instead of propagating;
               // the finally block still closes the writer.
               DialogReporter.reportError(owner, ex);
            }
         } finally {
            try {
               if (writer != null) {
                  writer.close();
               }
            } catch (Exception e) {
               throw wrapException(e);
            }
         }
      } catch (Throwable thrown) {
         // Anything escaping, including the close failure, is rethrown unchanged through rethrow.
         throw rethrow(thrown);
      }
   }

   /**
    * Scores each root of the rule's source set; each call marks the whole subtree, so roots need
    * no extra pass. When isLive() is false only the first root is scored.
    */
   private void computeScores(ScoreEvaluator2 rule) {
      boolean doWhile = SignatureVisitor.isLive();
      if (filterMode == DisplayMode.ALL) {
         return;
      }
      score = new KeyBitIndex();
      for (Node child : rule.getSourceSet().getItems()) {
         computeNodeScore(rule, child);
         if (!doWhile) {
            break;
         }
      }
   }

   /**
    * An item that is not ready is scored directly from its metric matches; a ready item takes the
    * largest child score, floored at 0. Child scores -5, 12 and 3 give 12, while all-negative
    * children give 0. Each visited item is marked in score, so later lookups find the same value.
    */
   private int computeNodeScore(ScoreEvaluator2 ctx, Node item) {
      boolean doWhile = SignatureVisitor.isLive();
      if (!item.isReady()) {
         CellValue value1 = item.findMatch(ctx, metric1).getMode();
         CellValue value2 = metric2 == null ? null : item.findMatch(ctx, metric2).getMode();

         int result = scoreDelta(value1, value2);
         score.mark(item, result);
         return result;
      }

      int maxScore = 0;
      List<Node> children = item.getChildren();
      for (Node child : children) {
         int childScore = computeNodeScore(ctx, child);
         maxScore = Math.max(maxScore, childScore);

         if (!doWhile) {
            return maxScore;
         }

         if (!doWhile) {
            break;
         }
      }
      score.mark(item, maxScore);
      return maxScore;
   }

   /**
    * Returns the shortfall in hundredths: positive when the metric lies below the threshold
    * (BELOW_LX) or below the second value (BELOW_TARGET). A threshold of 0.5 and metric 0.3 give
    * round(20.0) = 20; a target of 0.75 and metric 0.5 give 25. The value -2 always scores 0, and
    * -1 or -3 are scored as if the metric were 0.
    */
   private int scoreDelta(CellValue value1, CellValue value2) {
      float metricValue = value1.getValue();

      if (metricValue == -2.0f) {
         return 0;
      }

      if (filterMode == DisplayMode.BELOW_LX) {
         if (metricValue == -1.0f) {
            return Math.round(100.0f * threshold.getValue());
         }

         if (metricValue == -3.0f) {
            return Math.round(100.0f * threshold.getValue());
         }

         return Math.round(100.0f * (threshold.getValue() - metricValue));
      }

      if (filterMode == DisplayMode.BELOW_TARGET) {
         if (metricValue == -1.0f) {
            return Math.round(100.0f * value2.getValue());
         }

         if (metricValue == -3.0f) {
            return Math.round(100.0f * value2.getValue());
         }

         return Math.round(100.0f * (value2.getValue() - metricValue));
      }

      return 0;
   }

   /**
    * In test mode only the first plane is written and the final reset is skipped.
    */
   public void writeReport() {
      boolean doWhile = SignatureVisitor.isTestMode();

      writeTitle();

      if (filterMode == DisplayMode.BELOW_LX) {
         output.visitText(texts.format(lookupStrings[1]));
      }

      writeParameters();

      if (mode == ExportContext.MATURITY) {
         writeNotes(3);
      }
      if (mode == ExportContext.MATURITY_A) {
         writeNotes(3);
      }

      writer1.writeSelection(1);
      writer2.writeTypeDetails(1);
      writer3.writeTypes();
      // The selected tab is named only when more than one tab exists.
      if (dataSet.getTabs().size() > 1) {
         output.visitText(TextUtil.applyCase(lookupStrings[0], TextCase.Sentence) + lookupStrings[3] + dataSet.getTabs().getSelected().getName());
      }

      for (NodeGroup group : groupSource.getPlanes()) {
         writeEntry(group);
         if (doWhile) {
            return;
         }

         if (doWhile) {
            break;
         }
      }

      output.reset();
   }

   /**
    * Scores must be computed before any group is written, because writeGroup and filterVisible
    * read them. A single path list is reused across all groups of this plane.
    */
   private void writeEntry(NodeGroup entry) {
      EntryView rule = EntryView.create(entry, scenario);
      rule.configure(groupSource.getSettings());
      CachingRule rules = new CachingRule(rule);

      boolean doWhile = SignatureVisitor.isLive();
      computeScores(rules);

      printer = new ColumnTable(this);
      boolean whileTest = doWhile;
      List<TreeNode2> arrayList = new ArrayList<>();
      // Level-1 heading for the plane, formatted with the rule's cache.
      output.visitTypeArg(1, String.format(lookupStrings[6], TextUtil.applyCase(lookupStrings[2], TextCase.Sentence), rules.getCache()));
      List<Node> kids = scenario.getItems();
      for (Node child : filterVisible(kids)) {
         if (selectedGroups == null || selectedGroups.contains(child)) {
            writeGroup(arrayList, child.getBody(), rules);
         }
         if (!whileTest) {
            break;
         }
      }
   }

   /**
    * Applies the same filters as writeNode, then opens a group block: a level-2 heading, the count
    * of set columns, their headers and the label table, followed by the group's own row through
    * writeNode at level 0.
    */
   private void writeGroup(List<TreeNode2> path, ConfigNode cfg, CachingRule rule) {
      boolean doWhile = SignatureVisitor.isLive();
      if (cfg == null) {
         return;
      }

      if (score != null && score.findKey(cfg) <= 0) {
         return;
      }

      if (!rule.getCache().accepts(cfg)) {
         return;
      }

      if (requireFlag && !rule.isApplicable(cfg)) {
         return;
      }

      Decision decision = rule.getCache().getDecisions().decide(cfg);
      boolean decision1 = decision == Decision.NO && !includeNo;
      if (decision1) {
         return;
      }

      boolean decision2 = decision == Decision.YES && !includeYes;
      if (decision2) {
         return;
      }

      // Level 0 resets the path to just this group node.
      truncatePath(path, 0, cfg);

      // One collector per group gathers label tables for every row and is flushed only after the
      // group's rows are written.
      TreeCollector collector = new TreeCollector(output);
      output.visitTypeArg(2, cfg.toString());
      int count = printer.countSet();
      output.visitCount(count);
      output.endBlock();
      header: {
         for (int i = 0; i < count; i++) {
            boolean set = printer.isSet(i);
            if (!doWhile) {
               // Leaving the labeled block also skips the flush and the label table for the header
               // row.
               break header;
            }
            if (set) {
               output.parseDescriptor(printer.primaryName(i), printer.header(i));
            }
         }

         output.flush();
         collector.addIntTable(path, zoneCache.labelsFor(rule.getScope(), cfg));
      }
      writeNode(path, 0, cfg, rule, collector);
      output.beginBlock();
      collector.flush();
   }

   /**
    * A node is dropped, with its whole subtree, if it is null, scores zero or less, is not
    * accepted by the cache, fails the applicability requirement, or has a YES or NO decision whose
    * include flag is off.
    */
   private void writeNode(List<TreeNode2> path, int level, Node item, CachingRule rule, TreeCollector collector) {
      boolean doWhile = SignatureVisitor.isTestMode();
      if (item == null) {
         return;
      }

      if (score != null && score.findKey(item) <= 0) {
         return;
      }

      if (!rule.getCache().accepts(item)) {
         return;
      }

      if (requireFlag && !rule.isApplicable(item)) {
         return;
      }

      Decision decision = rule.getCache().getDecisions().decide(item);
      boolean decision1 = decision == Decision.NO && !includeNo;
      if (decision1) {
         return;
      }

      boolean decision2 = decision == Decision.YES && !includeYes;
      if (decision2) {
         return;
      }

      // After this the path holds exactly level + 1 entries, ending with this item.
      truncatePath(path, level, item);
      CellRow row = printer.newCell(level, item, rule);

      output.endBlock();
      cells: {
         for (int i = 0; i < printer.countSet(); i++) {
            boolean set = printer.isSet(i);
            if (doWhile) {
               break cells;
            }
            if (set) {
               output.parseDescriptor(printer.fallbackName(i), CellRow.partOf(row, i));
            }
         }

         output.flush();
         collector.addIntTable(path, zoneCache.labelsFor(rule.getScope(), item));
      }
      // Children are visited in score order unless the mode is ALL; each selected child writes its
      // body as a node and its branch as a leaf one level deeper.
      List<Node> children = filterVisible(item.getChildren());
      for (Node child : children) {
         if (selectedGroups == null || selectedGroups.contains(child)) {
            writeNode(path, level + 1, child.getBody(), rule, collector);
            writeLeaf(path, level + 1, child.getBranch(), rule, collector);
         }
         if (doWhile) {
            break;
         }
      }
   }

   /**
    * Leaves are filtered only by score and column acceptance; decisions and the applicability
    * requirement are not checked here, and their children are not reordered.
    */
   private void writeLeaf(List<TreeNode2> path, int level, TreeItem2 leaf, CachingRule rule, TreeCollector collector) {
      boolean doWhile = SignatureVisitor.isTestMode();
      if (leaf == null) {
         return;
      }

      if (score != null && score.findKey(leaf) <= 0) {
         return;
      }

      if (!EntryView.asColumns(rule.getCache()).accepts(leaf)) {
         return;
      }

      truncatePath(path, level, leaf);
      CellRow row = printer.newCell(level, leaf, rule);

      output.endBlock();
      cells: {
         for (int i = 0; i < printer.countSet(); i++) {
            boolean set = printer.isSet(i);
            if (doWhile) {
               break cells;
            }
            if (set) {
               output.parseDescriptor(printer.fallbackName(i), CellRow.partOf(row, i));
            }
         }

         output.flush();
         collector.addIntTable(path, zoneCache.labelsFor(rule.getScope(), leaf));
      }
      List<TreeItem2> children = leaf.getChildren();
      for (TreeItem2 child : children) {
         if (selectedGroups == null || selectedGroups.contains(child)) {
            writeLeaf(path, level + 1, child, rule, collector);
         }
         if (doWhile) {
            break;
         }
      }
   }

   /**
    * In ALL mode the same list comes back; otherwise a copy is sorted by each item's score key, so
    * score must already be computed. When isLive() is false the copy is returned unsorted after
    * the first key lookup.
    */
   private List<Node> filterVisible(List<Node> input) {
      try {
         boolean doWhile = SignatureVisitor.isLive();
         try {
            if (filterMode == DisplayMode.ALL) {
               return input;
            }
         } catch (Exception e) {
            throw wrapException(e);
         }
         List<Node> arrayList = new ArrayList<>(input);
         int[] sorted = new int[arrayList.size()];
         for (int idx = 0; idx < arrayList.size(); idx++) {
            try {
               sorted[idx] = score.findKey(arrayList.get(idx));
               if (!doWhile) {
                  return arrayList;
               }
            } catch (Exception e) {
               // the item keeps a key of 0
            }
            if (!doWhile) {
               break;
            }
         }
         SortUtil.sortByKeys(sorted.length, sorted, arrayList);

         return arrayList;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Drops trailing entries until the path has level entries, then appends the node. A path [a, b,
    * c] with level 1 becomes [a, node].
    */
   private void truncatePath(List<TreeNode2> path, int level, TreeNode2 node) {
      boolean doWhile = SignatureVisitor.isLive();
      while (path.size() > level) {
         path.remove(path.size() - 1);
         if (!doWhile) {
            return;
         }

         if (!doWhile) {
            break;
         }
      }
      path.add(node);
   }

   /**
    * Filled once by the static initializer and read only by constant index within this class.
    */
   private static final String[] lookupStrings;

   // Decodes the string table: length-prefixed chunks, each char XORed with a rolling key.
   static {
      String[] temp = new String[7];
      Arrays.fill(temp, "");
      int tempIdx = 0;
      String src = "";
      int srcLen = "".length();
      char separator = 5;
      int pos = -1;
      int key = 5;
      boolean secondBlock = false;

      while (srcLen > 0) {
         char[] chunk = src.substring(++pos, pos + separator).toCharArray();
         int k = 0;
         do {
            int mask;
            switch (k % 7) {
            case 0:
               mask = 85;
               break;
            case 1:
               mask = 31;
               break;
            case 2:
               mask = 123;
               break;
            case 3:
               mask = 82;
               break;
            case 4:
               mask = 5;
               break;
            case 5:
               mask = 5;
               break;
            default:
               mask = 17;
               break;
            }
            chunk[k] = (char) (chunk[k] ^ (key ^ mask));
         } while (++k < chunk.length);
         temp[tempIdx++] = new String(chunk).intern();
         pos += separator;
         if (pos < srcLen) {
            separator = src.charAt(pos);
            continue;
         }
         if (secondBlock) {
            break;
         }
         src = "";
         srcLen = "".length();
         separator = 14;
         pos = -1;
         key = 8;
         secondBlock = true;
      }

      lookupStrings = temp;
   }

   /**
    * Static accessors let other classes in the package read the display mode, scores and export
    * mode of a report.
    */
   static DisplayMode getScope(TreeReportWriter report) {
      return report.filterMode;
   }

   static KeyBitIndex getScores(TreeReportWriter report) {
      return report.score;
   }

   static ExportContext getMode(TreeReportWriter report) {
      return report.mode;
   }

   /**
    * Returns its argument unchanged, so each throw wrapException(e) rethrows the original
    * exception.
    */
   private static Exception wrapException(Exception p) {
      return p;
   }

 /**
  * The unchecked cast to the inferred type parameter lets any Throwable, checked or not, be thrown
  * without a throws clause; the RuntimeException return type only allows callers to write throw
  * rethrow(...).
  */
 @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException rethrow(Throwable p) throws T {
    throw (T)p;
}
}
