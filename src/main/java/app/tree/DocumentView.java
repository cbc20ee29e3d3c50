package app.tree;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The answers of one record, a tab of MainFrame3: a row for each item of the workspace's tree as far as it is
 * expanded, and a column for each plane of the window with the item's rating there. The saved selections
 * chosen in the window's menu keep only the rows of their items. Its columns are those its mouse handler
 * (TableContextMenuHandler) tells apart: the item's key, level and description, the item (a click opens and
 * selects rows, a right click shows the item's menu), its comment (a click edits it), then the planes (a right
 * click shows the levels to answer with).
 */
public class DocumentView extends JPanel {
    private final ViewContext context;
    private final Record record;
    private final RenameMapper history;
    private final int baseline;
    private final TreeRowCollapser tree;
    private final List<NodeGroup> planes = new ArrayList<>();
    private final Map<NodeGroup, NodeVisitor> visitors;
    private final Set<Cookie> choices = new LinkedHashSet<>();
    private final List<TreeItem2> rows = new ArrayList<>();
    private final Rows model = new Rows();
    private final JTable table;
    private boolean modified;

    public DocumentView(ViewContext context, Record record) {
        super(new BorderLayout());
        this.context = context;
        this.record = record;
        this.table = new JTable(model);
        this.history = context.app.getHistory();
        // The history size at opening. isDirty compares against it, so any step added to the
        // workspace history later counts as a change, whoever added it.
        this.baseline = history.getSize();
        this.tree = new TreeRowCollapser(context.app, context.app.getWorker().getRoot());
        // The same map as the context's, so a refresh here acts on the visitors the context holds.
        this.visitors = context.filtersByPlane;
        // Planes keep the document list's order and include only those with a visitor. Column
        // FIRST_PLANE + i shows planes.get(i).
        for (NodeGroup plane : context.app.getDocumentList()) {
            if (visitors.containsKey(plane)) {
                planes.add(plane);
            }
        }
        // The rows follow the tree, so every expand or collapse rebuilds them.
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                showRows();
            }

            public void treeCollapsed(TreeExpansionEvent event) {
                showRows();
            }
        });
        table.addMouseListener(new TableContextMenuHandler(this, null));
        KeyShortcuts.bindKeys(table, context.exportAction);
        add(new JScrollPane(table), BorderLayout.CENTER);
        // The structure comes first, so the table has its plane columns before the rows are
        // filled.
        model.fireTableStructureChanged();
        showRows();
    }

    /**
     * Shows the rows down to the level (1 shows the items of the top level), below the selected rows or else in
     * the whole tree.
     */
    void setLevel(int level) {
        // Depth counts the root, hence level + 1. Level 1 opens the top items' row, depth 2.
        tree.expandRowsToDepth(level + 1, treeRows(), false);
        showRows();
    }

    /** Folds the items whose level lies above the one given. */
    void applyIndex(int level) {
        tree.collapseBranch(level);
        showRows();
    }

    void applyChoice(Cookie choice) {
        choices.add(choice);
        showRows();
    }

    void removeChoice(Cookie choice) {
        choices.remove(choice);
        showRows();
    }

    /** Whether answers changed since the view opened. */
    boolean isDirty() {
        // True after a paste or assignment made here, or after any history step added since the
        // view opened.
        return modified || history.getSize() > baseline;
    }

    /** Shows every row, or only the first level. */
    void expandAll(boolean expand) {
        if (expand) {
            // getRowCount grows as rows expand, so the loop also reaches the new rows and opens
            // every level.
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
        } else {
            // Runs backwards so a collapse never shifts rows still to visit. It stops above row 0,
            // which stays expanded.
            for (int row = tree.getRowCount() - 1; row > 0; row--) {
                tree.collapseRow(row);
            }
        }
        showRows();
    }

    /** Computes the ratings again, after the answers changed. */
    void refresh() {
        for (NodeGroup plane : planes) {
            visitors.get(plane).refresh();
        }
        model.fireTableDataChanged();
    }

    /** The item of the first selected row, or null. */
    TreeItem2 getSelectedItem() {
        int row = table.getSelectedRow();
        return row < 0 ? null : rows.get(row);
    }

    /** The answers of the first selected row in each plane, or null without a selection. */
    Map<NodeGroup, CellValue> copy() {
        TreeItem2 item = getSelectedItem();
        if (item == null) {
            return null;
        }
        Map<NodeGroup, CellValue> answers = new LinkedHashMap<>();
        for (NodeGroup plane : planes) {
            // Keyed and ordered by plane; paste applies each entry only to a plane this view also
            // shows.
            answers.put(plane, visitors.get(plane).strengthOf(item, record));
        }
        return answers;
    }

    /** Gives the selected rows the answers copied, as one step of the history. */
    void paste(Map<NodeGroup, CellValue> answers) {
        int[] selected = table.getSelectedRows();
        if (answers == null || selected.length == 0) {
            return;
        }
        // One history group before all the assignments, so a single undo takes back the whole
        // paste.
        history.getNavigator().addGroup();
        for (int row : selected) {
            for (Map.Entry<NodeGroup, CellValue> answer : answers.entrySet()) {
                NodeVisitor visitor = visitors.get(answer.getKey());
                // Planes missing from this view are skipped.
                if (visitor != null) {
                    visitor.assignStrength(rows.get(row), record, answer.getValue(), false);
                }
            }
        }
        modified = true;
        refresh();
    }

    void selectAll() {
        table.selectAll();
    }

    /** Moves the selection a row up (direction 0) or down, keeping the rows selected before if extend is set. */
    void select(int direction, boolean extend) {
        int lead = table.getSelectionModel().getLeadSelectionIndex();
        // With no selection the lead is -1, so down selects row 0 and up does nothing.
        int row = direction == 0 ? lead - 1 : lead + 1;
        // Stops at the first and last rows instead of wrapping.
        if (row < 0 || row >= rows.size()) {
            return;
        }
        if (extend) {
            table.addRowSelectionInterval(row, row);
        } else {
            table.setRowSelectionInterval(row, row);
        }
    }

    /**
     * The tree rows whose item is selected in the table; empty when nothing is selected.
     */
    private int[] treeRows() {
        List<TreeItem2> selected = new ArrayList<>();
        for (int row : table.getSelectedRows()) {
            selected.add(rows.get(row));
        }
        List<Integer> found = new ArrayList<>();
        for (int row = 0; row < tree.getRowCount(); row++) {
            if (selected.contains(itemAt(row))) {
                found.add(row);
            }
        }
        return found.stream().mapToInt(Integer::intValue).toArray();
    }

    private Object itemAt(int treeRow) {
        // Every tree row must hold a DefaultMutableTreeNode; its user object is the item.
        return ((DefaultMutableTreeNode) tree.getPathForRow(treeRow).getLastPathComponent()).getUserObject();
    }

    private void showRows() {
        // Rebuilt from scratch in tree order: only expanded rows holding a TreeItem2 that passes
        // the saved selections.
        rows.clear();
        for (int row = 0; row < tree.getRowCount(); row++) {
            Object item = itemAt(row);
            if (item instanceof TreeItem2 && isChosen((TreeItem2) item)) {
                rows.add((TreeItem2) item);
            }
        }
        model.fireTableDataChanged();
    }

    private boolean isChosen(TreeItem2 item) {
        // No saved selections means no filter. With several, a row passes if any one of them
        // matches.
        if (choices.isEmpty()) {
            return true;
        }
        for (Cookie choice : choices) {
            if (choice.matches(item)) {
                return true;
            }
        }
        return false;
    }

    static JTable getTable(DocumentView view) {
        return view.table;
    }

    static Rows getModel(DocumentView view) {
        return view.model;
    }

    static RowSelectionRenderer getSelector(DocumentView view) {
        return view.tree;
    }

    static Workspace getContext(DocumentView view) {
        return view.context.app;
    }

    static java.awt.Window getOwner(DocumentView view) {
        return view.context.window;
    }

    /** Whether the window only shows the answers: its workspace takes no changes. */
    static boolean isReadOnly(DocumentView view) {
        return !Workspace.isActive(view.context.app);
    }

    static ViewContext getExtraActions(DocumentView view) {
        return view.context;
    }

    /** Answers the plane of the column with the value for the item. */
    void assign(int column, TreeItem2 item, CellValue value) {
        // Columns before the planes (key through comment) take no answer, and neither does a
        // missing item.
        if (column < FIRST_PLANE || item == null) {
            return;
        }
        history.getNavigator().addGroup();
        // Column 5 is plane 0, column 6 is plane 1, and so on.
        visitors.get(planes.get(column - FIRST_PLANE)).assignStrength(item, record, value, false);
        modified = true;
        refresh();
    }

    /** The plane of the column, or null for a column before the planes. */
    NodeGroup planeAt(int column) {
        return column < FIRST_PLANE ? null : planes.get(column - FIRST_PLANE);
    }

    /** Drops the item's answers in every plane. */
    void clear(TreeItem2 item) {
        history.getNavigator().addGroup();
        for (NodeGroup plane : planes) {
            // Setting ANY in each plane is how the answers are dropped.
            visitors.get(plane).assignStrength(item, record, CellValue.ANY, false);
        }
        modified = true;
        refresh();
    }

    /** Shows or hides the columns before the item's (its key, level and description). */
    void showDetails(boolean shown) {
        for (int column = 0; column < ITEM; column++) {
            // Maps the model index to the view index, since the user may have moved columns.
            javax.swing.table.TableColumn details = table.getColumnModel().getColumn(table.convertColumnIndexToView(column));
            // The minimum must drop to 0 first, because TableColumn keeps the maximum at or above
            // the minimum. A maximum of 0 then hides the column while it stays in the model.
            details.setMinWidth(0);
            details.setMaxWidth(shown ? Integer.MAX_VALUE : 0);
            // Shown again, the columns are 75 wide; their earlier widths are not kept.
            details.setPreferredWidth(shown ? 75 : 0);
        }
    }

    /** Puts the items below the item in the order of their keys, ascending or descending. */
    void sortChildren(TreeItem2 item, boolean ascending) {
        DefaultMutableTreeNode node = tree.findNode(item);
        if (node == null || node.getChildCount() == 0) {
            return;
        }
        List<DefaultMutableTreeNode> children = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) {
            children.add((DefaultMutableTreeNode) node.getChildAt(i));
        }
        java.util.Comparator<DefaultMutableTreeNode> byKey = java.util.Comparator.comparing(
                child -> String.valueOf(((TreeItem2) child.getUserObject()).getKey()));
        children.sort(ascending ? byKey : byKey.reversed());
        // The children are reordered in place, so the tree must be told through
        // nodeStructureChanged.
        node.removeAllChildren();
        for (DefaultMutableTreeNode child : children) {
            node.add(child);
        }
        ((javax.swing.tree.DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
        showRows();
    }

    /** The answers copied last from a document's context menu. */
    static Map<NodeGroup, CellValue> copied;

    /** The column of the item, of its comment and of the first plane. */
    static final int ITEM = 3;
    static final int COMMENT = 4;
    /**
     * Columns 0 to 2 hold the key, level and description; the planes start after the comment.
     */
    static final int FIRST_PLANE = 5;

    /** The rows shown: the item's key, level and description, the item, its comment, then its rating in each plane. */
    class Rows extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            // Five fixed columns plus one per plane, so two planes give 7.
            return planes.size() + FIRST_PLANE;
        }

        @Override
        public String getColumnName(int column) {
            // Only the item column has a title, the record's; the other columns before the planes
            // are blank.
            return column == ITEM ? record.getTitle() : column < FIRST_PLANE ? "" : planes.get(column - FIRST_PLANE).getName();
        }

        @Override
        public Object getValueAt(int row, int column) {
            TreeItem2 item = rows.get(row);
            switch (column) {
                case 0:
                    return item.getKey();
                case 1:
                    return item.getLevelName();
                case 2:
                    return item.getDescription();
                case ITEM:
                    return item;
                case COMMENT:
                    return context.app.getZones().evaluate(null, item, null);
                default:
                    return visitors.get(planes.get(column - FIRST_PLANE)).resultFor(item, record);
            }
        }

        Object getRowValue(int row) {
            return rows.get(row);
        }

        /** Computes the answers again. */
        void refresh() {
            DocumentView.this.refresh();
        }

        /** The settings of the workspace: while they are on, a plane's cell offers only its first actions. */
        PreferencesEditor getSettings() {
            return context.app.getPreferencesEditor();
        }
    }
}
