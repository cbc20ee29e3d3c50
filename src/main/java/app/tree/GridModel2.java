package app.tree;

import java.util.List;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Table model of a tree table view (see TreeTablePanel): a row for each visible row of the tree; the columns are
 * the item's key, the tree, its label, its description, the comment of its place, then one column for each
 * record (plane) of the workspace with the item's rating under it. The node finders read the tree column, the
 * handler, and the two records a range starts and ends at.
 */
class GridModel2 extends AbstractTableModel {
	static final int FIXED_COLUMNS = 5;
	final int treeColumn = 1;
	final int commentColumn = 4;
	private final TreeRowCollapser tree;
	private final NodeVisitor handler;
	private final Workspace context;
	private final SelectionState state;

	GridModel2(TreeRowCollapser tree, NodeVisitor handler, Workspace context, SelectionState state) {
		this.tree = tree;
		this.handler = handler;
		this.context = context;
		this.state = state;
	}

	/** The records, one a column after the fixed columns. */
	List<Record> getColumns() {
		return context.getBuffers().getItems();
	}

	public int getColumnCount() {
		return FIXED_COLUMNS + getColumns().size();
	}

	public int getRowCount() {
		return tree.getRowCount();
	}

	public Class<?> getColumnClass(int column) {
		if (column == treeColumn) {
			return JTree.class;
		}
		return column < FIXED_COLUMNS ? String.class : CreditRating.class;
	}

	public String getColumnName(int column) {
		Record record = columnKeyAt(column);
		return record == null ? "" : record.getTitle();
	}

	public Object getValueAt(int row, int column) {
		Object ref = rowObjectAt(row);
		if (column == treeColumn) {
			return tree;
		}
		if (!(ref instanceof TreeItem2)) {
			return column < FIXED_COLUMNS ? "" : null;
		}
		TreeItem2 item = (TreeItem2) ref;
		switch (column) {
		case 0: return item.getKey();
		case 2: return item.getLabel();
		case 3: return item.getDescription();
		case 4: return handler.describe(item);
		default: return handler.resultFor(item, columnKeyAt(column));
		}
	}

	/** The record of a column, or null for the fixed columns. */
	public Record columnKeyAt(int column) {
		List<Record> records = getColumns();
		int index = column - FIXED_COLUMNS;
		return index >= 0 && index < records.size() ? records.get(index) : null;
	}

	/** The object (tree item or group) shown in a row, or null. */
	public Object rowObjectAt(int row) {
		TreePath path = tree.getPathForRow(row);
		if (path == null) {
			return null;
		}
		return ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
	}

	public NodeVisitor getHandler() {
		return handler;
	}

	/** The record a range starts at: the first record. */
	Record getStart() {
		return context.getBuffers().getHead();
	}

	/** The record a range ends at: the last record. */
	Record getEnd() {
		return context.getBuffers().getTail();
	}
}
