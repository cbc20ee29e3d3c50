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
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The answers of one record, a tab of MainFrame3: a row for each item of the workspace's tree as far as it is
 * expanded, and a column for each plane of the window with the item's rating there. The saved selections
 * chosen in the window's menu keep only the rows of their items.
 */
public class DocumentView extends JPanel {
    private final Record record;
    private final RenameMapper history;
    private final int baseline;
    private final TreeRowCollapser tree;
    private final List<NodeGroup> planes = new ArrayList<>();
    private final Map<NodeGroup, NodeVisitor> visitors;
    private final Set<Cookie> choices = new LinkedHashSet<>();
    private final List<TreeItem2> rows = new ArrayList<>();
    private final Rows model = new Rows();
    private final JTable table = new JTable(model);
    private boolean modified;

    public DocumentView(ViewContext context, Record record) {
        super(new BorderLayout());
        this.record = record;
        this.history = context.app.getHistory();
        this.baseline = history.getSize();
        this.tree = new TreeRowCollapser(context.app, context.app.getWorker().getRoot());
        this.visitors = context.filtersByPlane;
        for (NodeGroup plane : context.app.getDocumentList()) {
            if (visitors.containsKey(plane)) {
                planes.add(plane);
            }
        }
        KeyShortcuts.bindKeys(table, context.exportAction);
        add(new JScrollPane(table), BorderLayout.CENTER);
        model.fireTableStructureChanged();
        showRows();
    }

    /**
     * Shows the rows down to the level (1 shows the items of the top level), below the selected rows or else in
     * the whole tree.
     */
    void setLevel(int level) {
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
        return modified || history.getSize() > baseline;
    }

    /** Shows every row, or only the first level. */
    void expandAll(boolean expand) {
        if (expand) {
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
        } else {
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
        history.getNavigator().addGroup();
        for (int row : selected) {
            for (Map.Entry<NodeGroup, CellValue> answer : answers.entrySet()) {
                NodeVisitor visitor = visitors.get(answer.getKey());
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
        int row = direction == 0 ? lead - 1 : lead + 1;
        if (row < 0 || row >= rows.size()) {
            return;
        }
        if (extend) {
            table.addRowSelectionInterval(row, row);
        } else {
            table.setRowSelectionInterval(row, row);
        }
    }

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
        return ((DefaultMutableTreeNode) tree.getPathForRow(treeRow).getLastPathComponent()).getUserObject();
    }

    private void showRows() {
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

    /** The rows shown: the item, then its rating in each plane. */
    private class Rows extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return planes.size() + 1;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? record.getTitle() : planes.get(column - 1).getName();
        }

        @Override
        public Object getValueAt(int row, int column) {
            TreeItem2 item = rows.get(row);
            return column == 0 ? item : visitors.get(planes.get(column - 1)).resultFor(item, record);
        }
    }
}
