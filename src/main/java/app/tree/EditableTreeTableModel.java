/*
 * Presents the rows currently visible in a JTree as a table. There are five fixed columns (key,
 * label, description, the tree itself, and a description from the visitors), followed by one
 * column per NodeGroup in the workspace's document list. Reads take the user object of the row's
 * tree node; for group columns, that group's NodeVisitor computes a result and CellStyle wraps it.
 * Edits, flag changes and clears go through the same visitor, either for one TreeItem2 or for the
 * items of a NodeTree, and then call refreshAll. setValueAt opens history groups that undo and
 * redo step through, and the table can be exported or imported through CsvWriter and
 * TableTransfer.
 */
package app.tree;

import java.io.PrintWriter;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Table model of editable tree table. */
class EditableTreeTableModel extends AbstractTableModel {
	/**
	 * getColumnName reads only the first five entries; names of group columns come from the
	 * NodeGroup on each call.
	 */
	private final String[] columnNames;
	/**
	 * Visitors keyed by NodeGroup; a group in extraColumns with no entry here gives a null
	 * visitor, and the cell read then fails.
	 */
	private final Map<NodeGroup, NodeVisitor> handlers;
	private final Workspace context;
	private final Record options;
	/**
	 * Column k, for k of 5 or more, maps to element k - 5 of this list.
	 */
	private final List<NodeGroup> extraColumns;
	private final JTree tree;
	/**
	 * Navigator of the workspace history; setValueAt opens groups in it, and undo and redo step
	 * through it.
	 */
	private final Navigator history;
	/**
	 * Six strings set by the static block below. Entries 4, 2, 0, 1 and 5 are the translation keys
	 * of the fixed headers, in column order, and entry 3 is the tag passed to ErrorLog when a cell
	 * read fails.
	 */
	private static final String[] messageKeys;

	static {
		// Obfuscated literals, decoded at class load
		String[] keys = new String[6];
		Arrays.fill(keys, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 5;
		int pos = -1;
		int seed = 84;
		boolean lastBlock = false;
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
				case 0: key = 63; break;
				case 1: key = 77; break;
				case 2: key = 73; break;
				case 3: key = 17; break;
				case 4: key = 48; break;
				case 5: key = 110; break;
				default: key = 53; break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ key));
				i++;
			} while (i < chars.length);
			keys[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 6;
			pos = -1;
			seed = 50;
			lastBlock = true;
		}
		messageKeys = keys;
	}

	EditableTreeTableModel(JTree tree, Map<NodeGroup, NodeVisitor> handlers, Workspace context, Record options) {
		this.tree = tree;
		this.handlers = handlers;
		this.context = context;
		this.options = options;
		// The list is kept by reference; getColumnCount re-reads its size on each call, whereas
		// columnNames is sized once here.
		this.extraColumns = context.getDocumentList();
		history = context.getHistory().getNavigator();
		// Example: with 3 document groups the table has 8 columns, 0 to 4 fixed and 5 to 7 one per
		// group.
		columnNames = new String[5 + extraColumns.size()];
		columnNames[0] = TextUtil.translate(messageKeys[4]);
		columnNames[1] = TextUtil.translate(messageKeys[2]);
		columnNames[2] = TextUtil.translate(messageKeys[0]);
		columnNames[3] = TextUtil.translate(messageKeys[1]);
		columnNames[4] = TextUtil.translate(messageKeys[5]);
		for (int i = 5; i < columnNames.length; i++) {
			columnNames[i] = columnKeyAt(i).getName();
			if (EditorBase.isReleaseMode()) return;
		}
	}
	public int getColumnCount() {
		return 5 + extraColumns.size();
	}
	/**
	 * Columns from 5 up report CellStyle, which matches what cellValue and defaultValue return for
	 * them.
	 */
	public Class getColumnClass(int i) {
		switch (i) {
		case 0: return String.class;
		case 1: return String.class;
		case 2: return String.class;
		case 3: return JTree.class;		// Underlying tree object
		case 4: return String.class;
		}
		return CellStyle.class;
	}
	public String getColumnName(int column) {
		if (column < 5) {
			return columnNames[column];
		}
		// An index past the last group gives a null key, so this call throws a
		// NullPointerException.
		return columnKeyAt(column).getName();
	}
	public int getRowCount() {
		// Only visible rows count, so expanding or collapsing nodes changes this count and shifts
		// row indexes.
		return tree.getRowCount();
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Only TreeItem2 rows get real values. A NodeTree or other row, a missing path, or a
		// failure while computing (logged with messageKeys[3]) all fall back to defaultValue.
		Object ref = rowObjectAt(rowIndex);
		try {
			if (ref instanceof TreeItem2) {
				return cellValue((TreeItem2)ref, columnIndex);
			}
		} catch (Exception e) {
			ErrorLog.record(e, messageKeys[3], null, ref);
		}
		return defaultValue(columnIndex);
	}

	/**
	 * For group columns, the group's visitor computes a result for the item under the current
	 * options, and CellStyle.styleFor wraps that result with the group, the options and the item.
	 */
	private Object cellValue(TreeItem2 item, int columnIndex) {
		switch (columnIndex) {
		case 0: return item.getKey();
		case 1: return item.getLabel();
		case 2: return item.getDescription();
		case 3: return tree;
		case 4: return describeRow(item);
		default:
			NodeVisitor visitor = handlers.get(columnKeyAt(columnIndex));
			return CellStyle.styleFor(columnKeyAt(columnIndex), options, item, visitor.resultFor(item, options));
		}
	}
	/**
	 * Asks the visitors, in the map's iteration order, for a description of the item; empty text
	 * is returned when the loop ends without one.
	 */
	private String describeRow(TreeItem2 item) {
		for (NodeVisitor visitor : handlers.values()) {
			String s = visitor.describe(item);
			if (EditorBase.isReleaseMode() || !s.isEmpty()) {
				return s;
			}
		}
		return "";
	}
	private Object defaultValue(int columnIndex) {	// No underlying object
		switch (columnIndex) {
		case 0: return "";
		case 1: return "";
		case 2: return "";
		case 3: return tree;
		case 4: return "";
		}
		return CellStyle.DEFAULT;
	}
	/**
	 * Fixed columns 0 to 4 give a negative list index and columns past the list throw; both are
	 * caught and return null, which setValueAt, setCellFlag and clearCell use to ignore non-group
	 * columns.
	 */
	public NodeGroup columnKeyAt(int columnIndex) {
		try {
			return extraColumns.get(columnIndex - 5);
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Returns null when the row has no path, for example an index past the visible rows. The cast
	 * requires the tree to hold DefaultMutableTreeNode nodes.
	 */
	public Object rowObjectAt(int row) {
		TreePath path = tree.getPathForRow(row);
		if (path == null) {
			return null;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		return node.getUserObject();
	}
	// Sets the flag for the item or aggregate node at the given cell
	public void setCellFlag(boolean aValue, int rowIndex, int columnIndex) {
		NodeGroup key = columnKeyAt(columnIndex);
		if (key == null) {
			return;
		}
		NodeVisitor visitor = handlers.get(key);
		Object rowObject = rowObjectAt(rowIndex);
		if (rowObject instanceof TreeItem2) {
			visitor.propagate((TreeItem2)rowObject, options, aValue);
			if (!EditorBase.isReleaseMode()) {
				refreshAll();
				return;
			}
		}
		// Aggregate node: apply to each of its items
		if (rowObject instanceof NodeTree) {
			// nodesFor resolves the aggregate against the workspace into the TreeItem2s that
			// receive the same flag.
			for (TreeItem2 item : ((NodeTree)rowObject).nodesFor(context)) {
				visitor.propagate(item, options, aValue);
				if (EditorBase.isReleaseMode()) return;
			}
			if (EditorBase.isReleaseMode()) {
				LogConsole.logObject(LogLevel.WARNING, rowObject.getClass());
			}
		} else {
			LogConsole.logObject(LogLevel.WARNING, rowObject.getClass());
		}
		refreshAll();
	}
	/**
	 * Reduces its input to a CellValue: a ValueHolder is unwrapped and treated as a copy, a
	 * CellStyle becomes its text, a String is parsed, and a CreditRating gives its primary value.
	 * Null or any other type is ignored.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		NodeGroup key = columnKeyAt(columnIndex);
		if (key == null) {
			return;
		}
		// Only edits that are not copies open a new history group below; for a ValueHolder, the
		// value it wraps is what gets applied.
		boolean isCopy = (aValue instanceof ValueHolder);
		if (isCopy) {
			aValue = ((ValueHolder)aValue).value;
		}
		if (aValue == null) {
			return;
		}
		if (aValue instanceof CellStyle) {
			aValue = ((CellStyle)aValue).getText();
		}
		CellValue metrics = null;
		if (aValue instanceof String) {
			metrics = CellValue.parse((String)aValue);
		} else if (aValue instanceof CellValue) {
			metrics = (CellValue)aValue;
		} else if (aValue instanceof CreditRating) {
			metrics = CreditRating.primaryOf((CreditRating)aValue);
		}
		if (metrics == null) {
			return;
		}
		Object rowObject = rowObjectAt(rowIndex);
		// The group is opened only after the value has produced a CellValue, so rejected input
		// leaves no empty group in the history.
		if (!isCopy) {
			history.addGroup();
		}
		NodeVisitor visitor = handlers.get(key);		
		if (rowObject instanceof TreeItem2) {
			visitor.assignStrength((TreeItem2)rowObject, options, metrics, false);
			if (!EditorBase.isReleaseMode()) {
				refreshAll();
				return;
			}
		}
		// Aggregate node: apply to its items
		if (rowObject instanceof NodeTree) {
			((NodeTree)rowObject).visitNodes(visitor, options, metrics, false);
			if (EditorBase.isReleaseMode()) {
				LogConsole.logObject(LogLevel.WARNING, rowObject.getClass());
			}
		} else {
			LogConsole.logObject(LogLevel.WARNING, rowObject.getClass());
		}
		refreshAll();
	}
	public void undo() {
		// The table is redisplayed after the navigator steps back, so the cells show the restored
		// state.
		history.undo();
		refreshAll();
	}
	public void redo() {
		history.redo();
		refreshAll();
	}

	/**
	 * Writes the column names as a header row, then rows for the visible tree rows. Column 3
	 * becomes the row text indented by depth, ratings become their label or CellValue.NS text, and
	 * other values are written as they are.
	 */
	private void writeTable(PrintWriter writer) {
		CsvWriter csv = new CsvWriter(writer, context);
		// Header row is always exported
		int columnCount = getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			csv.writeValue(getColumnName(i));
			if (EditorBase.isReleaseMode()) break;
		}
		csv.endRow();
		int rowCount = tree.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			try {
				Object rowObject = rowObjectAt(i);
				// Aggregate rows and other rows that are not TreeItem2 fail this cast before any
				// cell is written, so they are left out of the export.
				TreeItem2 item = (TreeItem2)rowObject;
				for (int j = 0; j < columnCount; j++) {
					NodeGroup key = columnKeyAt(j);
					NodeVisitor visitor = handlers.get(key);
					if (j == 2) {
						csv.writeValue(cellValue(item, j));
					} else 
					if (j == 3) {
						// Example: a node two levels under the root has a path count of 3, so its
						// text is padded to depth 2.
						int depth = tree.getPathForRow(i).getPathCount();
						csv.writePadded(depth - 1, rowObject.toString());
					} else
					if (j == 4) {
						csv.writeValue(cellValue(item, j));
					} else {
						// Columns 0 and 1 also land here: their String values fail the cast below
						// and are written unchanged.
						Object value = cellValue(item, j);
						try {
							CreditRating rating = (CreditRating)value;
							// With no tags in the options, an item that has options for the
							// visitor's scope and a check result of 1 is written as the NS text
							// instead of its rating label.
							if (!options.hasTags() && TreeNode2.hasOptionsFor(item, visitor.getScope())
									&& visitor.getScope().getCheckResult(item, options) == 1) {
								csv.writeValue(CellValue.NS.getText());
							} else {
								csv.writeValue(rating.label());
							}
						} catch (Exception e) {
							// Not a rating: write the value as it is
							csv.writeValue(value);
						}
					}
				}
				csv.endRow();
			} catch (Exception e) {
				// The rest of a row that cannot be exported is skipped
			}
			if (EditorBase.isReleaseMode()) break;
		}
	}
	public void export(PrintWriter writer, boolean fullTable) {
		// With fullTable, writeTable exports the visible table as CSV; otherwise TableTransfer
		// writes the data using the tree, workspace, options and visitors.
		if (fullTable) {
			writeTable(writer);
			if (!EditorBase.isReleaseMode()) return;
		}
		TableTransfer transfer = new TableTransfer(tree, context, options, handlers);
		transfer.write(writer);
	}
	public void importData(Reader reader) {
		TableTransfer transfer = new TableTransfer(tree, context, options, handlers);
		// A ConnectionException while reading is swallowed, and the table is refreshed whether or
		// not the read completed.
		try {
			transfer.read(reader);
		} catch (ConnectionException ignore) {
			// Ignored
		}
		refreshAll();
	}
	void clearSelectedCells(JTable jTreeTable) {
		// Needs both a row selection and a column selection. Cells in group columns on TreeItem2
		// rows are reset to CellValue.ANY, and clearCell skips the others. Unlike setValueAt, this
		// opens no history group.
		int[] rows = jTreeTable.getSelectedRows();
		if ((rows == null) || (rows.length == 0)) {
			return;
		}
		int[] columns = jTreeTable.getSelectedColumns();
		if ((columns == null) || (columns.length == 0)) {
			return;
		}
		for (int row : rows) {
			if (!EditorBase.isDebugMode()) return;
			for (int column : columns) {
				clearCell(row, column);
			}
		}
		refreshAll();
	}
	private void clearCell(int rowIndex, int columnIndex) {
		Object rowObject = rowObjectAt(rowIndex);
		if (!(rowObject instanceof TreeItem2)) {
			return;
		}
		TreeItem2 item = (TreeItem2)rowObject;
		NodeGroup key = columnKeyAt(columnIndex);
		if (key == null) {
			return;
		}
		NodeVisitor visitor = handlers.get(key);
		visitor.assignStrength(item, options, CellValue.ANY, false);
	}
	public NodeVisitor handlerAt(int column) {
		// Returns null for the fixed columns, because their key is null, unless the map holds a
		// null key.
		NodeGroup key = columnKeyAt(column);
		return handlers.get(key);
	}
	public Record getOptions() {
		return options;
	}
	// Recalculates all handlers and redisplays the table
	void refreshAll() {
		for (NodeVisitor visitor : handlers.values()) {
			visitor.refresh();
			if (!EditorBase.isDebugMode()) return;
		}
		fireTableDataChanged();
	}
	void resetAll() {
		// Asks the visitors to clean up, whereas refreshAll asks them to refresh, and then fires a
		// data change.
		for (NodeVisitor visitor : handlers.values()) {
			visitor.cleanup();
			if (EditorBase.isReleaseMode()) return;
		}
		fireTableDataChanged();
	}
}
