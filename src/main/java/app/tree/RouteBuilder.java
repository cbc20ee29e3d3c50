/*
 * Writes a report of scored routes through a node network, with one section per group of the
 * report's keys. The constructor reads the score threshold and sets up the output and header
 * styles. It also builds the candidate list options and narrows it through a PathCollector for
 * each matching child tag. showRoutes then writes each section in one of two ways: step results
 * from a catalog, or the network items that score at least the threshold together with all their
 * ancestors, in network order. output, chartPanel and options are set only in the constructor.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Computes routing trees.
class RouteBuilder {

    // Encrypted string table.
    private final static String[] strings;

    static {
        String[] table = new String[12];
        Arrays.fill(table, "");
        // Chains the two blobs into one twelve-slot table; the second call starts where the first
        // stopped.
        int count = unpack("", 3, 125, table, 0);
        unpack("", 6, 114, table, count);
        strings = table;
    }

    private final ActionContext report;
    private final NodeTree network;
    /**
     * Scores below this are left out; with the default of 1.0, a score of 0.95 is dropped and 1.0
     * is kept.
     */
    private final double threshold;
    private MultiSink output;
    /**
     * Holds bold style on the left and plain on the right; the header cells are written with it.
     */
    private DualChannel chartPanel;
    private ItemList options;

    // Decodes the length-prefixed entries of a blob into the table.
    private static int unpack(String blob, int length, int key, String[] table, int count) {
        int pos = 0;
        while (blob.length() > 0) {
            char[] chars = blob.substring(pos, pos + length).toCharArray();
            int n = 0;
            do {
                // With key 125, index 10 uses mask(3), which is 10, so that char is XORed with 125
                // ^ 10.
                chars[n] ^= key ^ mask(n);
                n++;
            } while (n < chars.length);
            table[count++] = new String(chars).intern();
            pos += length;
            if (pos >= blob.length()) {
                return count;
            }
            length = blob.charAt(pos);
            pos++;
        }
        return count;
    }

    // Position-dependent part of the string cipher.
    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 107;
            case 1:
                return 3;
            case 2:
                return 82;
            case 3:
                return 10;
            case 4:
                return 6;
            case 5:
                return 3;
            default:
                return 127;
        }
    }

    // Initializes the routing tree builder.
    RouteBuilder(ActionContext report, NodeTree network) {
        String[] keys = ActionContext.getStrings();
        this.report = report;
        this.network = network;
        Attributes attr = report.getAttributes();
        threshold = attr.getDoubleAttr(strings[11], 1.0);
        output = new MultiSink(report);
        if (output == null) {
            return;
        }

        chartPanel = new DualChannel();
        chartPanel.sendLeft(new CellStyle2(TextStyle.bold));
        chartPanel.sendRight(new CellStyle2(TextStyle.plain));

        CandidateSolver solver = report.getWorkspace().getRenderer();
        // The list starts from the renderer's candidates and then takes the report's targets,
        // sources, filters and scope.
        options = new ItemList(solver.getCandidates());
        options.setTargets(report.getTargets());
        options.setSources(report.getSources());
        options.setFilters(report.getFilters());
        options.setMode(report.getScope(null));
        // With no candidates, tag scanning is skipped, and showRoutes will write nothing.
        if (options.isEmpty()) {
            return;
        }

        Iterator iter = attr.getElements().iterator();
        while (iter.hasNext()) {
            Node2 tag = (Node2) iter.next();
            // Tag names are matched ignoring case, and each matching child tag gets its own
            // PathCollector, which is given this builder and works on options.
            boolean matches = tag.getTagName().equalsIgnoreCase(strings[4]);
            if (matches) {
                PathCollector filterCollector = new PathCollector(this, report, tag);
                filterCollector.collect(options);
            }
            if (keys == null) {
                break;
            }
        }
    }

    // Runs the tree walk and appends the results.
    public void showRoutes() {
        String[] keys = ActionContext.getStrings();
        if (output == null) {
            return;
        }

        // A missing current record or empty options ends the call before any header is written.
        Record record = report.getCurrentRecord();
        if (record == null) {
            return;
        }
        if (options.isEmpty()) {
            return;
        }

        Iterator iter = report.getGroupsFor(report.getKeys()).iterator();
        while (iter.hasNext()) {
            NodeGroup table = (NodeGroup) iter.next();
            // The header combines a looked-up label with the group's text, and flushAll then
            // writes out that group's lines before the next group starts.
            output.writeHeader(String.format(RouteBuilder.strings[10], TextUtil.lookup(RouteBuilder.strings[5]), table.toString()));
            showRoutesFor(table, record);
            output.flushAll();
            if (keys == null) {
                break;
            }
        }
    }

    // Shows routes for a single table.
    private void showRoutesFor(NodeGroup table, Record record) {
        String[] keys = ActionContext.getStrings();
        EnumSet<ItemAttribute> attrSet = EnumSet.allOf(ItemAttribute.class);
        // The attribute's presence alone picks step mode; if the report has no catalog, that group
        // writes nothing in step mode.
        boolean stepBy = report.getAttributes().hasAttr(RouteBuilder.strings[0]);
        if (stepBy) {
            Catalog contact = report.findCatalog(null);
            if (contact != null) {
                collectStepRoutes(contact, table, options, record);
            }
            if (keys != null) {
                return;
            }
        }

        collectRoutes(table, options, record, attrSet);
    }

    // Collects routes for a set of attributes.
    private void collectRoutes(NodeGroup table, ItemList filter, Record record, EnumSet<ItemAttribute> attrs) {
        ColumnSet2 tableView = ColumnSet2.create(table, network);
        NodeVisitor treeWalk = new NodeVisitor(tableView, filter);
        CandidateRanker ranker = new CandidateRanker(treeWalk, record, attrs);
        String[] keys = ActionContext.getStrings();
        Iterator iter = ranker.getTopCandidates().iterator();
        boolean emptyTree;
        // includeSet gathers every item to print, and lineScoreMap gathers only the items that
        // qualified by score.
        Set includeSet = new HashSet();
        Map lineScoreMap = new HashMap();
        while (true) {
            if (!iter.hasNext()) {
                emptyTree = includeSet.isEmpty();
                break;
            }
            TreeItem2 line = (TreeItem2) iter.next();
            // If the ranker returns scores 3.2, 1.5 and 0.8 with the threshold at 1.0, the first
            // two are kept and the loop stops at 0.8 without looking at later candidates.
            double nodeScore = ranker.getNormalizedScore(line);
            if (keys == null) {
                emptyTree = nodeScore != threshold;
                break;
            }
            // Stop at the first candidate below the threshold.
            if (nodeScore < threshold) {
                emptyTree = includeSet.isEmpty();
                break;
            }
            lineScoreMap.put(line, nodeScore);
            TreeItem2 current = line;
            // Walks up to the root so that each qualifying item's ancestors are printed too, which
            // keeps the printed tree connected.
            while (current != null) {
                includeSet.add(current);
                current = current.getParentNode();
            }
        }

        // When no candidate qualified, no section is written, not even a header.
        if (emptyTree) {
            return;
        }

        output.startSection();
        addHeader(null);
        // Lines follow the network's node order rather than score order, so parents print in their
        // place in the tree.
        iter = network.getAllNodes().iterator();
        while (iter.hasNext()) {
            TreeItem2 entry = (TreeItem2) iter.next();
            if (keys == null) {
                return;
            }
            boolean isInTree = includeSet.contains(entry);
            if (isInTree) {
                // An ancestor that did not qualify by itself has no map entry, so its score is
                // null. For root A, parent B and item C at 2.0, only C's line shows a percentage.
                Double nodePercent = (Double) lineScoreMap.get(entry);
                addRouteLine(entry, nodePercent);
            }
        }

        output.closeSection();
    }

    // Builds and appends a single output line.
    private void addRouteLine(TreeItem2 entry, Double score) {
        String[] keys = ActionContext.getStrings();
        List cells = new ArrayList();
        String pctStr;
        // Null or non-positive scores give an empty percentage cell when getStrings is non-null.
        if (score == null || score <= 0.0D) {
            pctStr = keys == null ? String.format(RouteBuilder.strings[3], score) : "";
        } else {
            pctStr = String.format(RouteBuilder.strings[3], score);
        }
        // The three cells match the three header cells that addHeader writes without a catalog.
        cells.add(new TreeNode4(TextStyle.plain, pctStr));
        cells.add(new TreeNode4(TextStyle.plain, entry.getDescription()));
        String line = describePath(entry);
        cells.add(new TreeNode4(TextStyle.plain, line));
        output.writeAll(cells);
    }

    // Returns the item path as a string.
    private String describePath(TreeItem2 entry) {
        String[] keys = ActionContext.getStrings();
        StringBuilder result = new StringBuilder();
        // One prefix string per level of depth, so an item at depth 2 gets the prefix twice before
        // its text.
        for (int i = 0; i < entry.getDepth(); i++) {
            result.append(RouteBuilder.strings[9]);
            if (keys == null) {
                break;
            }
        }

        result.append(entry.toString());
        return result.toString();
    }

    // Collects routes for step-by-step output.
    private void collectStepRoutes(Catalog contact, NodeGroup table, ItemList filter, Record record) {
        // In step mode, results come from the ranker's array in order and are cut at the first
        // score below the threshold.
        EntryView progress = EntryView.create(table, contact, network);
        CachingRule treeWalk = new CachingRule(progress, filter);
        Scorer ranker = new Scorer(treeWalk, record);
        Node[] results = ranker.getResults();
        output.startSection();
        String[] keys = ActionContext.getStrings();
        addHeader(contact);
        int count = results.length;
        for (int index = 0; index < count; index++) {
            Node value = results[index];
            double nodeScore = ranker.scoreOf(value);
            if (keys == null) {
                return;
            }
            // Stop at the first result below the threshold.
            if (nodeScore < threshold) {
                break;
            }
            // With showBranch false, each line has two cells, matching the two header cells
            // written for a catalog.
            addNodeLine(value, nodeScore, false);
        }

        output.closeSection();
    }

    // Builds and appends the section header.
    private void addHeader(Catalog contact) {
        String[] keys = ActionContext.getStrings();
        List cells = new ArrayList();
        cells.add(TextUtil.lookup(RouteBuilder.strings[2]));
        // Without a catalog the header has three cells for tree lines; with one, it has two for
        // step lines.
        if (contact == null) {
            cells.add(TextUtil.lookup(RouteBuilder.strings[6]));
            cells.add(TextUtil.lookup(RouteBuilder.strings[8]));
            if (keys == null) {
                cells.add(TextUtil.lookup(RouteBuilder.strings[1]));
            }
        }
        else {
            cells.add(TextUtil.lookup(RouteBuilder.strings[1]));
        }

        output.writeEach(chartPanel, cells);
    }

    // Builds and appends a single output line for nodes.
    private void addNodeLine(TreeNode2 node, Double score, boolean showBranch) {
        String[] keys = ActionContext.getStrings();
        List cells = new ArrayList();
        // Formats with a different table string than addRouteLine does.
        String pctStr = String.format(RouteBuilder.strings[7], score);
        cells.add(new TreeNode4(TextStyle.plain, pctStr));
        if (showBranch) {
            // Both branches add a middle cell, so every line with showBranch has the same number
            // of cells whether or not a branch exists.
            TreeItem2 matchItem = node.getBranch();
            if (matchItem != null) {
                cells.add(new TreeNode4(TextStyle.plain, matchItem.getDescription()));
                if (keys == null) {
                    cells.add(new TreeNode4(TextStyle.plain, ""));
                }
            }
            else {
                cells.add(new TreeNode4(TextStyle.plain, ""));
            }
        }

        cells.add(new TreeNode4(TextStyle.plain, node.toString()));
        output.writeAll(cells);
    }

    /**
     * Static bridge that lets other classes in the package run the private method on a given
     * builder.
     */
    static void addMatchingItems(RouteBuilder builder, ItemList filter, Set<Tag> selection) {
        builder.addMatchingItems(filter, selection);
    }

    // Passes the pages tagged with any selected tag to the filter.
    private void addMatchingItems(ItemList filter, Set<Tag> selection) {
        String[] keys = ActionContext.getStrings();
        // An empty selection leaves the filter unchanged rather than emptying it.
        if (selection.isEmpty()) {
            return;
        }

        List items = new ArrayList();
        Context2 tagCollector = report.getWorkspace().getPages();
        Iterator iter = tagCollector.getAllItems().iterator();
        while (iter.hasNext()) {
            ModuleNode parentItem = (ModuleNode) iter.next();
            if (keys == null) {
                return;
            }
            Iterator tagIter = parentItem.getRefs().iterator();
            while (tagIter.hasNext()) {
                Tag tag = (Tag) tagIter.next();
                boolean tagMatched = selection.contains(tag);
                if (tagMatched) {
                    items.add(parentItem);
                    // The break adds a page only once, even when several of its refs are selected.
                    break;
                }
            }
        }

        // Keeps only the filter items whose module is one of the matched pages; contains compares
        // with equals across the list.
        for (Item item : filter) {
            if (!items.contains(item.getModule())) {
                filter.remove(item);
            }
        }
    }

}
