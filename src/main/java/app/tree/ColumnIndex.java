package app.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A table beside a tree of modules and their cells: a row per row of the tree, the value of the row's module (the
 * fees of its cells combined) or of its cell in the header column, then a column per enabled point of the project's
 * scale. Its revision is the time of its last change, so that renderers that keep values know when to drop them.
 */
public class ColumnIndex extends AbstractTableModel {
    /** The column that shows the value of each row. */
    static final int headerColumn = 1;

    private final Workspace session;
    private final JTree tree;
    private final List<Adjustment> metas = new ArrayList<>();
    private long revision = Clock.now();

    public ColumnIndex(Workspace session, JTree tree) {
        this.session = session;
        this.tree = tree;
        for (Adjustment point : session.getStats().getItems()) {
            if (point.isEnabled()) {
                metas.add(point);
            }
        }
    }

    @Override
    public int getRowCount() {
        return tree.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return headerColumn + 1 + metas.size();
    }

    @Override
    public String getColumnName(int column) {
        return column > headerColumn ? metaAt(column).getLabel() : "";
    }

    /** The tree's object in the first column, the row's value in the others. */
    @Override
    public Object getValueAt(int row, int column) {
        if (column < headerColumn) {
            return rowObject(row);
        }
        ModuleNode item = itemAt(row);
        if (item != null) {
            return session.getMonitor().combineFees(item);
        }
        FlagSnapshot cell = cellAt(row);
        return cell == null ? null : cell.getFallback();
    }

    private Object rowObject(int row) {
        TreePath path = tree.getPathForRow(row);
        return path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    /** The module of the row, or null. */
    ModuleNode itemAt(int row) {
        Object value = rowObject(row);
        return value instanceof ModuleNode ? (ModuleNode) value : null;
    }

    /** The cell of the row, or null. */
    FlagSnapshot cellAt(int row) {
        Object value = rowObject(row);
        return value instanceof FlagSnapshot ? (FlagSnapshot) value : null;
    }

    /** The point of the scale that a column after the header column stands for. */
    Adjustment metaAt(int column) {
        return metas.get(column - headerColumn - 1);
    }

    long getRevision() {
        return revision;
    }

    @Override
    public void fireTableChanged(TableModelEvent e) {
        revision = Clock.now();
        super.fireTableChanged(e);
    }
}
