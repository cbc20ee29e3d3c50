package app.tree;

import java.awt.BorderLayout;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The answers of one record in a catalogue, a view of MainWindow3: a tree table with a row for each entry of the
 * catalogue as far as its tree is expanded, and a column for each plane chosen, with the entry's value there in
 * the window's mode. The saved selections ticked in the window's menu keep only their entries (and the entries
 * above them); sorted, the entries of each level follow their keys. TreeExporter writes and reads its rows.
 */
public class BrowserPanel extends JPanel {
    private final Workspace workspace;
    private final Catalog catalog;
    private final Record record;
    private final DiffTable observer;
    private final JFrame frame;
    /** The records ticked in the view's selection column. */
    private final Set<ConfigNode> selection = new LinkedHashSet<>();
    /**
     * Keeps the workspace's plane order; setKnownKeys takes the column order from it.
     */
    private final Map<NodeGroup, CachingRule> rules = new LinkedHashMap<>();
    private final List<NodeGroup> planes = new ArrayList<>();
    private final Set<Cookie> choices = new LinkedHashSet<>();
    private final DefaultMutableTreeNode root;
    private final RowSelectionRenderer tree;
    private final Rows model = new Rows();
    private final JTable table;
    /**
     * New views show values in the maturity mode until setMode changes it.
     */
    private ExportContext mode = ExportContext.MATURITY;
    private boolean sorted;

    public BrowserPanel(Workspace workspace, Catalog catalog, Record record, Set<NodeGroup> planes, JFrame frame,
            DiffTable observer) {
        super(new BorderLayout());
        this.workspace = workspace;
        this.catalog = catalog;
        this.record = record;
        this.observer = observer;
        this.frame = frame;
        // One rule per plane of the workspace, fixed when the view is made; planes added later
        // have no rule here.
        for (NodeGroup plane : workspace.getDocumentList()) {
            rules.put(plane, workspace.getRenderedSource(catalog, plane));
        }
        root = new DefaultMutableTreeNode(catalog);
        tree = new RowSelectionRenderer(workspace, root);
        table = new JTable(model);
        // The table's rows are the tree's visible rows, so every expand or collapse must refresh
        // the table.
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                model.fireTableDataChanged();
            }

            public void treeCollapsed(TreeExpansionEvent event) {
                model.fireTableDataChanged();
            }
        });
        // The tree renders column 0, whose class is JTree.
        table.setDefaultRenderer(JTree.class, tree);
        table.setRowHeight(Metrics.getRowHeight());
        // Table and tree need the same row height, or the tree's rows drift away from the table's
        // rows.
        tree.setRowHeight(Metrics.getRowHeight());
        add(new JScrollPane(table), BorderLayout.CENTER);
        // The columns are set before build, so the first rows are shown with their planes.
        setKnownKeys(planes);
        build();
        table.addMouseListener(new TablePopupHandler(this));
    }

    static Workspace getWorkspace(BrowserPanel panel) {
        return panel.workspace;
    }

    static Rows getModel(BrowserPanel panel) {
        return panel.model;
    }

    static Set<ConfigNode> getSelection(BrowserPanel panel) {
        return panel.selection;
    }

    static RowSelectionRenderer getSelectionHandler(BrowserPanel panel) {
        return panel.tree;
    }

    /** Whether the view takes no clicks and edits (see setActive). */
    static boolean isReadOnly(BrowserPanel panel) {
        return !panel.table.isEnabled();
    }

    /** The window of the view. */
    static JFrame getOptions(BrowserPanel panel) {
        return panel.frame;
    }

    Record getRecord() {
        return record;
    }

    /** The plane of the column, or null for the tree's column. */
    NodeGroup planeAt(int column) {
        // Column 0 is the tree; column n shows plane n - 1.
        return column < 1 ? null : planes.get(column - 1);
    }

    /** Answers the plane of the column with the value for the entry, as an import would (see TreeExporter). */
    void assign(int column, TreeNode2 entry, CellValue value) {
        NodeGroup plane = planeAt(column);
        // The tree column, or no entry, changes nothing.
        if (plane == null || entry == null) {
            return;
        }
        // The observer is told of the override before the entry takes the value.
        if (observer != null) {
            observer.setOverride(entry, plane, value);
        }
        // The refresh afterwards recomputes every rule's cached values, since one answer can
        // change others.
        entry.applyResult(rules.get(plane), record, value);
        refresh();
    }

    static JTable getTable(BrowserPanel panel) {
        return panel.table;
    }

    void setMode(ExportContext mode) {
        this.mode = mode;
        model.fireTableDataChanged();
    }

    void include(Cookie choice) {
        choices.add(choice);
        build();
    }

    void exclude(Cookie choice) {
        choices.remove(choice);
        build();
    }

    void setSortable(boolean sorted) {
        this.sorted = sorted;
        build();
    }

    /** Shows the rows down to the level, opening only the entries that the filter takes (all without one). */
    void setFilter(int level, ObjectPredicate filter) {
        tree.expandRows(level, null, filter);
        model.fireTableDataChanged();
    }

    /** Rows a quarter higher for each step. */
    void setZoom(int step) {
        // With a base of 20: step 0 gives 20, step 2 gives 30, step -2 gives 10, and step -4 gives
        // 0. Integer division rounds down.
        int height = Metrics.getRowHeight() * (4 + step) / 4;
        table.setRowHeight(height);
        tree.setRowHeight(height);
    }

    /** Whether the view takes clicks and edits. */
    void setActive(boolean active) {
        table.setEnabled(active);
    }

    /** The planes shown as columns: those of the workspace that are in the set, in the workspace's order. */
    void setKnownKeys(Set<NodeGroup> keys) {
        // Planes that are not in the workspace are ignored; the order comes from rules, not from
        // the set.
        planes.clear();
        for (NodeGroup plane : rules.keySet()) {
            if (keys.contains(plane)) {
                planes.add(plane);
            }
        }
        // A structure change, because the number of columns can change.
        model.fireTableStructureChanged();
    }

    /** Computes the values again, after the answers changed. */
    void refresh() {
        for (CachingRule rule : rules.values()) {
            rule.refresh();
        }
        model.fireTableDataChanged();
    }

    /** The entry of the first selected row, or null (also for the catalogue's row). */
    Node getSelectedNode() {
        int row = table.getSelectedRow();
        // Row 0 holds the catalogue, not a Node, so it yields null.
        return row < 0 || !(itemAt(row) instanceof Node) ? null : (Node) itemAt(row);
    }

    /** Writes the rows shown (only the selected ones if asked) as TreeExporter's CSV, in the view's mode. */
    void writeTo(PrintWriter out, boolean selectedOnly) {
        List<Object> rows = new ArrayList<>();
        if (selectedOnly) {
            for (int row : table.getSelectedRows()) {
                rows.add(itemAt(row));
            }
        }
        new TreeExporter(tree, workspace, record, catalog, rules, observer).export(out, rows, planes, mode);
        // Flushed here so that the text is complete even before the caller closes the writer.
        out.flush();
    }

    /** Takes the values of a text that writeTo wrote into the entries of the catalogue. */
    void readFrom(Reader in) {
        new TreeExporter(tree, workspace, record, catalog, rules, observer).read(in);
        // Every plane is recomputed, since the text may have changed any answer.
        refresh();
    }

    /** A chart of the rows shown below the catalogue: a category for each entry, a series for each plane. */
    ChartSpec chartFor(String title, FormatChooser chooser) {
        Categories categories = new Categories(title);
        List<Node> nodes = new ArrayList<>();
        // Starts at 1 to skip the catalogue's row; only rows open in the tree are counted.
        for (int row = 1; row < tree.getRowCount(); row++) {
            Node node = (Node) itemAt(row);
            nodes.add(node);
            // A null tooltip is formatted as empty text.
            categories.add(node.getKey(), chooser.format(node.getKey(), Objects.toString(node.getTooltip(), "")));
        }
        SeriesList series = new SeriesList();
        // Starts at 1.0 so the scale is never zero wide, even when every value is zero or below.
        double max = 1.0;
        for (NodeGroup plane : planes) {
            ScoreRow values = new ScoreRow(plane.getName(), nodes.size());
            for (Node node : nodes) {
                double value = node.findMatch(rules.get(plane), record).getDoubleValue();
                values.add(value);
                max = Math.max(max, value);
            }
            series.add(values);
        }
        OptionMap scale = new OptionMap(title);
        scale.add("0", 0.0);
        // The scale has two ticks only, 0 and the largest value; with values 2 and 3.5, the ticks
        // are 0 and 3.5.
        scale.add(String.valueOf(max), max);
        return new ChartSpec(title, categories, scale, series);
    }

    /** The catalogue (the first row) or an entry. */
    private Object itemAt(int row) {
        // The row must be below tree.getRowCount(); the tree has no path for any other row.
        return ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
    }

    /** The tree of the entries again, keeping the rows open that were. */
    private void build() {
        // Open rows are remembered by their entries, because the tree nodes themselves are
        // rebuilt.
        List<Object> open = new ArrayList<>();
        for (int row = 0; row < tree.getRowCount(); row++) {
            if (tree.isExpanded(row)) {
                open.add(itemAt(row));
            }
        }
        root.removeAllChildren();
        addChildren(root, catalog.getItems());
        ((DefaultTreeModel) tree.getModel()).reload();
        // The catalogue's row is always opened, so its top entries show.
        tree.expandRow(0);
        for (Object node : open) {
            // Entries that the choices now leave out are not found and stay closed.
            DefaultMutableTreeNode found = tree.findNode(node);
            if (found != null) {
                tree.expandPath(new TreePath(found.getPath()));
            }
        }
        model.fireTableDataChanged();
    }

    private void addChildren(DefaultMutableTreeNode parent, List<Node> children) {
        // Copied so that sorting does not reorder the entry's own list.
        List<Node> entries = new ArrayList<>(children);
        if (sorted) {
            // Null keys sort first. Only siblings are sorted against each other; each level is
            // sorted on its own.
            entries.sort(Comparator.comparing(Node::getKey, Comparator.nullsFirst(Comparator.naturalOrder())));
        }
        for (Node entry : entries) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(entry);
            // Children are built first, so an entry is kept when any of its descendants was
            // chosen, even if it was not.
            addChildren(node, entry.getChildren());
            if (isChosen(entry) || node.getChildCount() > 0) {
                parent.add(node);
            }
        }
    }

    private boolean isChosen(Node entry) {
        // With no choice ticked, every entry is kept.
        if (choices.isEmpty()) {
            return true;
        }
        for (Cookie choice : choices) {
            if (choice.matches(entry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The rows shown: the tree, then the entry's value in each plane. Its mouse handler (TablePopupHandler) tells
     * its columns apart: the tree's (a click selects and opens rows, a right click shows the entry's menu) and the
     * planes' (a right click shows the levels); this view has no selection or comment column.
     */
    class Rows extends AbstractTableModel {
        /**
         * A value of -1 marks a column this view does not have.
         */
        final int selectionColumn = -1;
        final int commentColumn = 0;
        final int detailColumn = -1;

        Object getRowValue(int row) {
            return itemAt(row);
        }

        /** The record whose answers the view shows. */
        Record getAnchor() {
            return record;
        }

        void refresh() {
            BrowserPanel.this.refresh();
        }

        @Override
        public int getRowCount() {
            // One row for each row visible in the tree, the catalogue's row included.
            return tree.getRowCount();
        }

        @Override
        public int getColumnCount() {
            return planes.size() + 1;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? catalog.getName() : planes.get(column - 1).getName();
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return column == 0 ? JTree.class : String.class;
        }

        @Override
        public Object getValueAt(int row, int column) {
            Object item = itemAt(row);
            if (column == 0) {
                return item;
            }
            CachingRule rule = rules.get(planes.get(column - 1));
            // The catalogue's row shows the catalogue's own value under the plane's rule.
            return Outcome.formatByKind(mode,
                    item instanceof Node ? ((Node) item).findMatch(rule, record) : catalog.evaluate(rule, record));
        }
    }
}
