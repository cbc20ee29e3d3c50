package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows of a tree report of a catalogue (see TreeReportBuilder): which entries it takes (those its command
 * selects, up to a level of the record it names), the names of its columns, how entries are named and values are
 * written, the group its rows are shown for and the paragraphs given with it.
 */
class RowFormatter {
    /** The attribute that gives how the texts of an entry are shown (a template's name is unknown; chosen here). */
    static final String DETAIL = "detail";
    /** How the entries are named in the rows and the list of references. */
    final ReferenceFormatter visibleNodes;
    private final Attributes settings;
    private final ActionContext context;
    private final NodePruner pruner;
    private final List<String> columns = new ArrayList<>();
    /**
     * setGroups replaces this list with the one it is given.
     */
    private List<TreeNode4> paragraphs = new ArrayList<>();
    private NodeGroup group;

    RowFormatter(Catalog root, Attributes settings, ActionContext context, NodePruner pruner) {
        this.settings = settings;
        this.context = context;
        this.pruner = pruner;
        // The labels follow the same settings that the report was made with.
        this.visibleNodes = new ReferenceFormatter(settings);
    }

    boolean accepts(Node item) {
        return pruner.selects(item);
    }

    /** The level that an entry's value stays below to be taken, or null when the command names none. */
    CellValue getThreshold() {
        String level = settings.getAttr(ActionContext.LEVEL);
        // No level attribute means no threshold.
        return level == null ? null : CellValue.parse(level);
    }

    /** The record whose value is held against the level; null for every record of the report. */
    Record getRecord() {
        return context.getCurrentRecord();
    }

    /** 1 when the texts of an entry go below its name in one cell; 2 (the default) for a list of references. */
    int getColumnCount() {
        // The default is 2 when the attribute is not given.
        return settings.getIntAttr(DETAIL, 2);
    }

    void setGroups(List<TreeNode4> paragraphs) {
        this.paragraphs = paragraphs;
    }

    void setGroup(NodeGroup group) {
        this.group = group;
    }

    String labelOf(Node item) {
        return visibleNodes.format(item);
    }

    String labelOfModule(TreeItem2 module) {
        return visibleNodes.format(module);
    }

    /** Takes the names of the columns from the element's text (separated by commas); none without element. */
    void setSettings(Attributes element) {
        // A null element adds nothing and leaves the columns that are already there.
        if (element != null) {
            // Names are trimmed, so "a, b" gives "a" and "b". Every call adds to the list, so
            // reading the same element twice lists its columns twice.
            for (String name : Splitter.split(element.getText(), ',')) {
                addColumn(name.trim());
            }
        }
    }

    void addColumn(String name) {
        columns.add(name);
    }

    void addColumns(String[] names) {
        columns.addAll(Arrays.asList(names));
    }

    List<String> getColumnNames() {
        // The live list, in the order the columns were added.
        return columns;
    }

    /** The scale of the values: that of the export mode of the workspace's settings. */
    Position getPosition() {
        Workspace workspace = context.getWorkspace();
        // Without a workspace the scale is Position.M.
        return workspace == null ? Position.M
                : Position.forContext(workspace.getPreferencesEditor().getExportContext());
    }

    /** The records the report compares between, or null. */
    Bounds getHeaderGroup() {
        return pruner.bounds();
    }
}
