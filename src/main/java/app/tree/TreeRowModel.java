/*
 * Table model over a JTree's visible rows, with four fixed columns (key, label, the tree itself, a
 * visitor description) and then one column per NodeGroup. A group column's cell is computed by
 * taking the visitor's root and its selected tab, then the style for the visitor's scope, which
 * decides on the item. Rows that are not TreeItem2, and rows whose computation fails, fall back to
 * defaults; failures are logged under errorTag. setValueAt changes no data and only fires a
 * table-data change for group columns.
 */
package app.tree;

import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Table model of a tree table. */
class TreeRowModel extends AbstractTableModel {
	private String[] columnHeaders;
	private Map<NodeGroup, NodeVisitor> handlers;
	private List<NodeGroup> extraColumns;
	private JTree tree;
	/**
	 * Tag passed to ErrorLog when computing a cell fails; it is set once by the static block.
	 */
	private static final String errorTag;

	static {
		// Obfuscated literal, decoded at class load
		char[] chars = "".toCharArray();
		int i = 0;
		if (chars.length > 0) do {
			int key;
			switch (i % 7) {
			case 0: key = 102; break;
			case 1: key = 32; break;
			case 2: key = 106; break;
			case 3: key = 119; break;
			case 4: key = 102; break;
			case 5: key = 64; break;
			default: key = 115; break;
			}
			chars[i] = (char) (chars[i] ^ (124 ^ key));
			i++;
		} while (i < chars.length);
		errorTag = new String(chars).intern();
	}

	public int getColumnCount() {
		// Column k, for k of 4 or more, maps to element k - 4 of extraColumns; with 2 groups the
		// table has 6 columns.
		return 4 + extraColumns.size();
	}
	public Class getColumnClass(int i) {
		switch (i) {
		case 0: return String.class;
		case 1: return String.class;
		case 2: return JTree.class;		// Underlying tree object
		case 3: return String.class;
		}
		return Decision.class;
	}
	public String getColumnName(int column) {
		if (column < 4) {
			return columnHeaders[column];
		}
		return columnKeyAt(column).getName();
	}
	public int getRowCount() {
		return tree.getRowCount();
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object ref = rowObjectAt(rowIndex);
		try {
			if (ref instanceof TreeItem2) {
				return cellValue((TreeItem2)ref, columnIndex);
			}
		} catch (Exception e) {
			ErrorLog.record(e, errorTag, null, ref);
		}
		return defaultValue(columnIndex);
	}

	private Object cellValue(TreeItem2 item, int columnIndex) {
		switch (columnIndex) {
		case 0: return item.getKey();
		case 1: return item.getLabel();
		case 2: return tree;
		case 3: return describeRow(item);
		default:
			NodeVisitor visitor = handlers.get(columnKeyAt(columnIndex));
			return visitor.getRoot().getTabs().getSelected().styleFor(visitor.getScope()).decide(item);
		}
	}
	private String describeRow(TreeItem2 item) {
		for (NodeVisitor visitor : handlers.values()) {
			String s = visitor.describe(item);
			if (!EditorBase.isDebugMode() || !s.isEmpty()) {
				return s;
			}
		}
		return "";
	}
	/**
	 * Group columns default to CellValue.ANY, the same value EditableTreeTableModel assigns when
	 * it clears a cell.
	 */
	private Object defaultValue(int columnIndex) {	// No underlying object
		switch (columnIndex) {
		case 0: return "";
		case 1: return "";
		case 2: return tree;
		case 3: return "";
		}
		return CellValue.ANY;
	}
	/**
	 * Fixed columns 0 to 3 give a negative index and columns past the list throw; both are caught
	 * and return null.
	 */
	public NodeGroup columnKeyAt(int columnIndex) {
		try {
			return extraColumns.get(columnIndex - 4);
		} catch (Exception e) {
			return null;
		}
	}
	public Object rowObjectAt(int row) {
		// Returns null when the row has no path; otherwise the node's user object, which requires
		// the tree to hold DefaultMutableTreeNode nodes.
		TreePath path = tree.getPathForRow(row);
		if (path == null) {
			return null;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		return node.getUserObject();
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		NodeGroup key = columnKeyAt(columnIndex);
		if (key == null) {
			return;
		}
		fireTableDataChanged();
	}

	public NodeVisitor handlerAt(int column) {
		// Returns null for the fixed columns, since their key is null.
		NodeGroup key = columnKeyAt(column);
		return handlers.get(key);
	}
}
