package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * The table of a ProjectFrame: two head rows, then a row per row of the module tree. The columns are the tree, the
 * module's entry (the point of the project's scale that it sets, with its amount, note and sources, kept as the
 * module's setting for no record), then a column per enabled point of the scale with the module's value there; the
 * head row gives the point's label. Entries edited in the window wait here until they are saved.
 */
class EntryTableModel extends AbstractTableModel {
    /** The rows above the tree's rows. */
    static final int HEAD_ROWS = 2;

    private final Workspace project;
    private final JTree tree;
    private final List<Adjustment> points = new ArrayList<>();
    /** Entries set in the window and not saved yet; null where the entry is cleared. */
    private final Map<ModuleNode, Descriptor> pending = new HashMap<>();

    EntryTableModel(ProjectFrame owner, Workspace project, JTree tree) {
        this.project = project;
        this.tree = tree;
        refresh();
    }

    @Override
    public int getRowCount() {
        // The head rows come before the tree's rows: a tree showing 5 rows gives 7 table rows.
        return HEAD_ROWS + tree.getRowCount();
    }

    @Override
    public int getColumnCount() {
        // Tree column, entry column, then one column per enabled point: 3 enabled points give 5
        // columns.
        return 2 + points.size();
    }

    @Override
    public String getColumnName(int column) {
        // The first two columns have blank headers; the point labels are repeated in head row 0.
        return column < 2 ? "" : points.get(column - 2).getLabel();
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 0 ? JTree.class : Object.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Column 0 is drawn by the tree and carries no value here; a column beyond the current
        // points also gives null.
        if (column == 0 || column - 2 >= points.size()) {
            return null;
        }
        if (row < HEAD_ROWS) {
            // Only head row 0 holds the point labels; row 1 stays empty.
            return row == 0 && column >= 2 ? points.get(column - 2).getLabel() : null;
        }
        ModuleNode item = itemAt(row);
        if (item == null) {
            return null;
        }
        if (column == 1) {
            Adjustment key = keyOf(item);
            // Adjustment.NONE counts as no point and shows blank, like a missing entry.
            return key == null || key == Adjustment.NONE ? null : key.getLabel();
        }
        return item.getPositionValue(points.get(column - 2));
    }

    /** The module of a table row, or null for the head rows and rows that are no module. */
    ModuleNode itemAt(int row) {
        // Table rows are shifted by HEAD_ROWS from tree rows: table row 2 is tree row 0.
        TreePath path = row < HEAD_ROWS ? null : tree.getPathForRow(row - HEAD_ROWS);
        // Every tree node is cast to TreeItem; only a ModuleNode value makes the row a module.
        Object value = path == null ? null : ((TreeItem) path.getLastPathComponent()).getValue();
        return value instanceof ModuleNode ? (ModuleNode) value : null;
    }

    private Descriptor entryOf(ModuleNode item) {
        // A pending null still wins, because it means cleared; only modules not edited here fall
        // back to the saved setting.
        return pending.containsKey(item) ? pending.get(item) : item.getSettingValue(Record.SENTINEL);
    }

    Adjustment keyOf(ModuleNode item) {
        Descriptor entry = entryOf(item);
        return entry == null ? null : entry.getAdjustment();
    }

    double amountOf(ModuleNode item) {
        Descriptor entry = entryOf(item);
        return entry == null ? 0.0 : entry.getAmount();
    }

    String noteOf(ModuleNode item) {
        Descriptor entry = entryOf(item);
        return entry == null ? null : entry.getNote();
    }

    /** A copy of the sources of the module's entry, which the editor may change. */
    Set<Choice> choicesOf(ModuleNode item) {
        Descriptor entry = entryOf(item);
        // The copy keeps edits in the editor from reaching the entry before it is set.
        return entry == null ? null : new HashSet<>(entry.getChoices());
    }

    /** Sets the module's entry until the window is saved; no point, amount, note or source clears it. */
    void setEntry(ModuleNode item, Adjustment key, double amount, String note, Set<Choice> choices) {
        // The entry counts as empty only when all four parts are unset, and an amount of zero or
        // below counts as unset; choices must not be null.
        boolean empty = (key == null || key == Adjustment.NONE) && amount <= 0.0 && (note == null || note.isEmpty())
                && choices.isEmpty();
        Descriptor entry = null;
        if (!empty) {
            entry = new Descriptor(item, Record.SENTINEL, key, Match.ANY, amount);
            entry.setNote(note);
            entry.getChoices().addAll(choices);
        }
        // An empty entry is kept as null, which save turns into removing the module's setting.
        pending.put(item, entry);
    }

    /** Whether entries were set that are not saved. */
    boolean hasSource() {
        return !pending.isEmpty();
    }

    /** Gives the modules the entries set in the window. */
    void save() {
        for (Map.Entry<ModuleNode, Descriptor> change : pending.entrySet()) {
            if (change.getValue() == null) {
                change.getKey().removeSettingValue(Record.SENTINEL);
            } else {
                change.getKey().putSettingValue(change.getValue());
            }
        }
        // The project is marked dirty only when something was pending.
        if (!pending.isEmpty()) {
            project.markDirty();
        }
        pending.clear();
    }

    /** Drops the entries set in the window. */
    void reload() {
        pending.clear();
        // Fires a change so the entry column shows the saved settings again.
        fireTableDataChanged();
    }

    /** The project's scale, whose enabled points are the value columns. */
    ValueList getColumnModel() {
        return project.getStats();
    }

    /** Takes the value columns from the scale as it was picked again. */
    void moveColumn(ValueList scale) {
        points.clear();
        // Disabled points get no column; the columns keep the scale's order.
        for (Adjustment point : scale.getItems()) {
            if (point.isEnabled()) {
                points.add(point);
            }
        }
    }

    /** Reads the value columns from the project's scale again. */
    void refresh() {
        moveColumn(getColumnModel());
    }
}
