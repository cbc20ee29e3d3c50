package app.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The table of an item browser, beside its tree of modules and their cells: a row per row of the tree; the columns
 * are the row's tick (is it among the selected rows), the tree, a band marking a cell set by hand, the number of a
 * module's cells, a cell's price, the value of the row (its cell's, or the fees of the module's cells combined),
 * then a column per enabled point of the project's scale. The value of a cell that no rule evaluates can be edited;
 * each edit goes into the browser's history. Its revision is the time of its last change, so that renderers that
 * keep values know when to drop them.
 */
public class ColumnIndex extends AbstractTableModel {
    static final int SELECTION = 0;
    /**
     * The tick column is also the narrow one.
     */
    static final int NARROW_COLUMN = SELECTION;
    static final int TREE_COLUMN = 1;
    static final int SECOND_NARROW_COLUMN = 2;
    static final int CENTERED_COLUMN = 3;
    static final int RESULT_COLUMN = 4;
    static final int VALUE_COLUMN = 5;
    /** The column that shows the value of each row. */
    static final int headerColumn = VALUE_COLUMN;

    private final Workspace session;
    private final JTree tree;
    private final Navigator history;
    private final Set<Object> selection = new HashSet<>();
    private final boolean editable;
    private final List<Adjustment> metas = new ArrayList<>();
    /**
     * Starts at the time the model is made, so the first change gives a later stamp.
     */
    private long revision = Clock.now();

    public ColumnIndex(Workspace session, JTree tree, Navigator history) {
        this.session = session;
        this.tree = tree;
        this.history = history;
        // Fixed when the model is made; a later change of the lock is not seen.
        this.editable = Workspace.isActive(session) && !session.getPreferencesEditor().isLocked();
        // Only points enabled at this moment get a column.
        for (Adjustment point : session.getStats().getItems()) {
            if (point.isEnabled()) {
                metas.add(point);
            }
        }
    }

    /** The objects of the ticked rows. */
    Set<Object> getSelection() {
        return selection;
    }

    @Override
    public int getRowCount() {
        // Follows the tree's visible rows, so expanding or collapsing a node changes the row
        // count.
        return tree.getRowCount();
    }

    @Override
    public int getColumnCount() {
        // For example, 3 enabled points give 6 + 3 = 9 columns.
        return headerColumn + 1 + metas.size();
    }

    @Override
    public String getColumnName(int column) {
        // Only scale columns have headers; the fixed columns have empty names.
        return column > headerColumn ? metaAt(column).getLabel() : "";
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case SELECTION: return Boolean.class;
            case TREE_COLUMN: return JTree.class;
            case SECOND_NARROW_COLUMN: return Color.class;
            case RESULT_COLUMN: return Measure.class;
            case VALUE_COLUMN: return Adjustment.class;
            default: return Object.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object value = rowObject(row);
        if (column == SELECTION) {
            // Ticks are kept by row object, so they stay with their objects when rows move as the
            // tree expands.
            return selection.contains(value);
        }
        if (column == TREE_COLUMN) {
            return value;
        }
        ModuleNode item = itemAt(row);
        FlagSnapshot cell = cellAt(row);
        switch (column) {
            case SECOND_NARROW_COLUMN:
                return cell != null && cell.canAccess() ? Color.YELLOW : Color.WHITE;
            case CENTERED_COLUMN:
                // A module with no entries gives null rather than 0, so its cell is left blank.
                return item != null && session.getMonitor().hasEntries(item)
                        ? session.getMonitor().getEntries(item).size() : null;
            case RESULT_COLUMN:
                return cell == null ? null : cell.getStyle();
            case VALUE_COLUMN:
                // A module row shows its combined fees before any cell is looked at.
                if (item != null) {
                    return session.getMonitor().combineFees(item);
                }
                return cell == null ? null : cell.getFallback();
            default:
                // Scale columns have no value here.
                return null;
        }
    }

    /** Only the value of a cell that no rule evaluates, and only in a browser that may edit. */
    @Override
    public boolean isCellEditable(int row, int column) {
        return editable && column == VALUE_COLUMN && editableCellAt(row) != null;
    }

    /**
     * Sets the value of the row's cell, by the point of the scale or its name; an empty or unknown name takes the
     * cell back to the scale's first point. The edit is a step of the history of its own.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        // Checked again, since a caller may bypass the table editor.
        if (!isCellEditable(row, column)) {
            return;
        }
        FlagSnapshot cell = editableCellAt(row);
        // A value that is neither a point nor null is looked up by its trimmed text.
        Adjustment point = value instanceof Adjustment ? (Adjustment) value
                : value == null ? null : session.getStats().findByName(value.toString().trim());
        PriceTable store = session.getMonitor();
        UndoStep step = new UndoStep(store, cell.getOwner(), cell.getKey(), this);
        // A new group first, so undo takes back this edit alone.
        history.addGroup();
        history.addItem(step);
        // The step brackets the change: begin before it and end after it, so it holds both states.
        step.begin();
        // A cell with no price is given zero, so its price is never left null.
        store.setPriceAndFee(cell.getOwner(), cell.getKey(), cell.getStyle() == null ? Measure.ZERO : cell.getStyle(), point);
        step.end();
        // Goes through fireTableChanged, which moves the revision on.
        fireTableDataChanged();
    }

    Object rowObject(int row) {
        TreePath path = tree.getPathForRow(row);
        // null for a row outside the tree's rows.
        return path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    /** The module of the row, or null. */
    ModuleNode itemAt(int row) {
        Object value = rowObject(row);
        return value instanceof ModuleNode ? (ModuleNode) value : null;
    }

    /** The cell of the row as the price table holds it now (undo puts a copy in its place), or null. */
    FlagSnapshot cellAt(int row) {
        Object value = rowObject(row);
        FlagSnapshot cell = value instanceof TreeItem5 ? ((TreeItem5) value).getCell()
                : value instanceof FlagSnapshot ? (FlagSnapshot) value : null;
        // A cell that a rule evaluates is returned as it is; only hand-set cells are looked up
        // again.
        if (cell == null || cell.getEvaluator() != null) {
            return cell;
        }
        FlagSnapshot current = session.getMonitor().find(cell.getOwner(), cell.getKey());
        // When the table holds no cell under that key, the row's own cell is used.
        return current == null ? cell : current;
    }

    private FlagSnapshot editableCellAt(int row) {
        FlagSnapshot cell = cellAt(row);
        return cell == null || cell.getEvaluator() != null ? null : cell;
    }

    /** The point of the scale that a column after the header column stands for. */
    Adjustment metaAt(int column) {
        // For example, column 6 is the first enabled point.
        return metas.get(column - headerColumn - 1);
    }

    long getRevision() {
        return revision;
    }

    @Override
    public void fireTableChanged(TableModelEvent e) {
        // Set before the listeners are told, so they already see the new revision.
        revision = Clock.now();
        super.fireTableChanged(e);
    }
}
