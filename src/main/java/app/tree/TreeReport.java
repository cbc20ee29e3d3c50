/*
 * Builds a report that lists, for each category, the catalog items as indented tree tables. The
 * constructor asks for parameters, opens a writer and creates the visitor, then sets the filter
 * and the two ask flags. With at least one flag set, populateAll runs showCategory for each
 * category. writeTree first marks visible items in a BitSet through collectVisible, then writes
 * one table per visible root through the recursive writeNode. writeNode keeps the shared path list
 * in step with depth through setPathDepth, and the shared buffer builds each indented tooltip.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * Report listing the items of each category as an indented tree.
 */
public class TreeReport extends ReportBase {
    /**
     * Style handed to visitStateText for the optional third column.
     */
    private static final Glyph style = Glyph.TEXT_OTHER;

    /**
     * Gives the root items for the current marker; writeTree walks them twice, once to mark and
     * once to write.
     */
    private final NodeTree roots;
    /**
     * Supplies the label set for each category and item pair, which writeNode passes to the
     * collector with the current path.
     */
    private final AccessManager itemFactory;
    private SelectionWriter sourcePanel;
    private MemberMatrixWriter planePanel;
    private boolean askSources;
    private boolean askPlanes;
    /**
     * Taken from the panel's source index; without a filter, items whose level is above it are
     * hidden.
     */
    private int expertiseLevel;
    /**
     * Null below expertise level 3 unless debug is on; when set, the level cutoff no longer
     * applies, and children of items it rejects are not visited.
     */
    private Cookie filter;
    private static final String[] strings;

    static {
        // decodes the packed string table
        String[] decoded = new String[10];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 7;
        int pos = -1;
        int key = 35;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 111;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 16;
                        break;
                    case 3:
                        mask = 7;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 54;
                        break;
                    default:
                        mask = 89;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (key == 14) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 3;
            pos = -1;
            key = 14;
        }
        strings = decoded;
    }

    public TreeReport(Workspace workspace, GraphicsConfiguration configuration) {
        super(workspace, strings[8]);
        boolean debug = Flags.isDebug();
        roots = ResourceHub.getDefaultCatalog();
        itemFactory = workspace.getZones();
        // A report that is already ready returns at once, without showing the panel or opening a
        // writer.
        if (isReady()) {
            return;
        }

        PrintWriter writer = null;
        try {
            ParameterPanel panel =
                    showPanel(EnumSet.of(ReportOption.ASK_SOURCES,
                                              ReportOption.ASK_PLANES, ReportOption.ASK_CAS,
                                              ReportOption.ASK_EXPERTISE, ReportOption.ASK_APP), configuration);
            // A cancelled panel leaves the report without output.
            if (panel == null) {
                return;
            }
            writer = openWriter(panel, configuration);
            if (writer == null) {
                return;
            }
            visitor = createVisitor(panel, writer);
            if (visitor == null) {
                return;
            }
            context = new ReportContext(workspace, panel, settings);
            sourcePanel = new SelectionWriter(visitor, workspace, nodes);
            planePanel = new MemberMatrixWriter(visitor, workspace, nodes);

            // For example, index 2 without debug gives a null filter, which hides items of level 3
            // and above; index 3 looks up a default search result for the panel's source.
            expertiseLevel = panel.getSourceIndex();
            if (expertiseLevel < 3 && !debug) {
                filter = null;
            } else {
                filter = workspace.getSearchResults().findDefault(panel.getSource());
            }

            askSources = panel.isFirstFlagSet();
            askPlanes = panel.isSecondFlagSet();
            // With neither flag set, nothing is written.
            if (askSources || askPlanes) {
                populateAll();
                prepare();
            }
        }
        catch (Exception e) {
            DialogReporter.reportError(parentComponent, e);
        }
        finally {
            // Runs on early returns and on exceptions, so a writer opened before a later failure
            // is still closed.
            if (writer != null) {
                writer.close();
            }
        }
    }

    private void populateAll() {
        boolean debug = Flags.isDebug();
        loadDefaults();
        applyDefaults();
        sourcePanel.writeSelection(1);
        planePanel.writeTypeDetails(1);

        // Adds a line naming the selected tab only when more than one tab exists.
        if (marker.getTabs().size() > 1) {
            visitor.visitText(TextUtil.sentence(strings[1], TextCase.Sentence) +
                                      strings[3] + marker.getTabs().getSelected().getName());
        }
        for (NodeGroup category : nodes.getPlanes()) {
            showCategory(category);
            if (debug) {
                return;
            }
        }
        // The visitor is reset only after all categories are written.
        visitor.reset();
    }

    /**
     * Decides whether tables get the third column and the state cell.
     */
    private boolean bothAsked() {
        return askSources && askPlanes;
    }

    /**
     * Sets the bit of each item that will be shown, in this order: level cutoff, then decision
     * checks, then marking, then filter. A NO item needs askPlanes and a YES item needs
     * askSources, while other decisions pass both checks. A NO item is marked but its children are
     * never visited. An item the filter rejects is still marked, but its subtree is not explored.
     */
    private void collectVisible(BitSet visible, NodeGroup category, TreeItem2 item) {
        boolean debug = Flags.isDebug();
        if ((filter == null) && (item.getLevel() > expertiseLevel)) {
            return;
        }
        Decision status = category.getDefaultFunction().evaluate(item);
        if (status == Decision.NO && !askPlanes) {
            return;
        }
        if (status == Decision.YES && !askSources) {
            return;
        }
        visible.set(item.getIndex());
        if (status == Decision.NO) {
            return;
        }
        if (filter != null && !filter.matches(item)) {
            return;
        }
        for (TreeItem2 child : item.getChildren()) {
            collectVisible(visible, category, child);
            if (debug) break;
        }
    }

    private void showCategory(NodeGroup category) {
        visitor.visitTypeArg(1, String.format(strings[9], TextUtil.sentence(strings[4], TextCase.Sentence), category));
        writeTree(category);
    }

    private void writeTree(NodeGroup category) {
        // The path list is shared by all roots; depth 0 in setPathDepth clears it for each new
        // root.
        List<TreeNode2> path = new ArrayList<>();
        boolean enabled = Flags.isEnabled();

        BitSet visible = new BitSet();
        for (TreeItem2 item : roots.nodesFor(marker)) {
            collectVisible(visible, category, item);
            if (!enabled) break;
        }
        for (TreeItem2 item : roots.nodesFor(marker)) {
            if (visible.get(item.getIndex()) || !enabled) {
                TreeCollector collector = new TreeCollector(visitor);
                // The column count must match the headers below: 3 when both flags are set,
                // otherwise 2.
                visitor.visitCount(bothAsked() ? 3 : 2);
                visitor.endBlock();
                visitor.visitNamed(TextUtil.translate(strings[6]));
                visitor.visitNamed(TextUtil.translate(strings[5]));
                if (bothAsked()) {
                    visitor.visitNamed(TextUtil.translate(strings[0]));
                }
                visitor.flush();
                writeNode(path, 0, visible, category, item, collector);
                // The table rows are finished before the collector flushes its tables, and the
                // buffer is finished again after that.
                visitor.beginBlock();
                visitor.finishBuffer();
                collector.flush();
                visitor.finishBuffer();
            }
            if (!enabled) break;
        }
    }

    /**
     * Writes one row per visible item and recurses with pos + 1. It only reaches items that
     * collectVisible marked, so an unmarked child cuts off its whole subtree.
     */
    private void writeNode(List<TreeNode2> path, int pos, BitSet visible,
            NodeGroup category, TreeItem2 item, TreeCollector collector) {
        boolean debug = Flags.isDebug();
        if (item == null) {
            return;
        }
        if (!visible.get(item.getIndex())) {
            return;
        }
        setPathDepth(path, pos, item);

        // write this item
        Decision status = category.getDefaultFunction().evaluate(item);
        visitor.endBlock();
        visitor.visitOwner(item.getText());

        // write the indented tooltip text
        if (buffer.length() > 0) {
            buffer.delete(0, buffer.length());
        }
        // Indents with one paramName(3) unit per level; an item at pos 2 gets two units.
        for (int i = 0; i < pos; i++) {
            buffer.append(visitor.paramName(3));
            if (debug) break;
        }
        // Only branches at depth 1 or 2 get a prefix.
        if (item.isBranch()) {
            if (item.getDepth() == 1) {
                buffer.append(strings[2]);
            }
            if (item.getDepth() == 2) {
                buffer.append(strings[7]);
            }
        }
        buffer.append(item.getTooltip());
        visitor.visitOwner(buffer.toString());

        if (bothAsked()) {
            String value = status.toString();
            // The decision text is replaced by the NS cell text when the decision is not NO, the
            // item has options and it passes every record check.
            if (status != Decision.NO && TreeNode2.hasOptions(item, marker) && passesFilters(item, category)) {
                value = CellValue.NS.getText();
            }
            visitor.visitStateText(style, value);
        }
        visitor.flush();

        LabelSet alternatives = itemFactory.labelsFor(category, item);
        // Labels are recorded against the path from the root down to this item.
        collector.addIntTable(path, alternatives);

        // Children of NO items are skipped, in the same way as in collectVisible.
        if (status != Decision.NO) {
            for (TreeItem2 child : item.getChildren()) {
                writeNode(path, pos + 1, visible, category, child, collector);
                if (debug) break;
            }
        }
    }

    /**
     * Returns false at the first record the history finds ineligible; with no records it returns
     * true.
     */
    private boolean passesFilters(TreeItem2 item, NodeGroup category) {
        boolean debug = Flags.isDebug();
        RenameMapper mapper = marker.getHistory();
        for (Record record : marker.getBuffers().getItems()) {
            if (!mapper.isEligible(category, record, (TreeNode2) item)) {
                return false;
            }
            if (debug) break;
        }
        return true;
    }

    /**
     * Cuts the path down to pathDepth entries and then appends the item, so the path always ends
     * at the current item's chain of ancestors; for example, [A, B, C] with depth 1 and item D
     * becomes [A, D].
     */
    private void setPathDepth(List<TreeNode2> path, int pathDepth, TreeNode2 item) {
        boolean debug = Flags.isDebug();
        while (path.size() > pathDepth) {
            path.remove(path.size() - 1);
            if (debug) return;
        }
        path.add(item);
    }

}
