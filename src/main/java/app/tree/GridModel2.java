package app.tree;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Table model of a tree table view (see TreeTablePanel): a row for each visible row of the tree; the columns are
 * the item's key, the tree, its label, its description, the comment of its place, then one column for each
 * record (plane) of the workspace with the item's rating under it. The node finders read the tree column, the
 * handler, and the two records a range starts and ends at.
 * The panel compares two records: the current one (select) with the anchor (deselect). Its edits of record cells
 * (attach) are kept apart until commit stores them as the items' strengths; copy, clear, setValue and applyOption
 * work on the selected cells at once, through the handler.
 */
class GridModel2 extends AbstractTableModel {
	/**
	 * Key, tree, label, description, comment; model column c then shows record c - 5.
	 */
	static final int FIXED_COLUMNS = 5;
	final int treeColumn = 1;
	final int commentColumn = 4;
	/** The key, first of all and narrow; the label as the item's type; the description as its value, the column
	 *  kept to its width outside the standard edition. */
	final int firstColumn = 0;
	final int iconColumn = 0;
	final int typeColumn = 2;
	final int valueColumn = 3;
	/**
	 * hiddenColumn and valueColumn share index 3, as iconColumn and firstColumn share 0.
	 */
	final int hiddenColumn = 3;
	private final TreeRowCollapser tree;
	private final NodeVisitor handler;
	private final Workspace context;
	private final SelectionState state;
	private Record current;
	private Record anchor;
	private boolean editing;
	/**
	 * Edits by item, then by record; they stay here, unseen by the handler, until commit stores
	 * them or startFresh or release drops them.
	 */
	private final Map<TreeItem2, Map<Record, CellValue>> edits = new HashMap<>();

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
			// The tree column returns the tree itself for every row, groups included.
			return tree;
		}
		if (!(ref instanceof TreeItem2)) {
			// Group rows show empty text in the fixed columns and no rating.
			return column < FIXED_COLUMNS ? "" : null;
		}
		TreeItem2 item = (TreeItem2) ref;
		switch (column) {
		case 0: return item.getKey();
		case 2: return item.getLabel();
		case 3: return item.getDescription();
		case 4: return handler.describe(item);
		default:
			Record record = columnKeyAt(column);
			CellValue edit = editAt(item, record);
			// An edit waiting for commit shows in place of the stored result.
			return edit != null ? edit : handler.resultFor(item, record);
		}
	}

	/** The record of a column, or null for the fixed columns. */
	public Record columnKeyAt(int column) {
		List<Record> records = getColumns();
		int index = column - FIXED_COLUMNS;
		// An index outside the records on either side gives null, so fixed columns and columns
		// past the last record both read as no record.
		return index >= 0 && index < records.size() ? records.get(index) : null;
	}

	/** The object (tree item or group) shown in a row, or null. */
	public Object rowObjectAt(int row) {
		TreePath path = tree.getPathForRow(row);
		if (path == null) {
			return null;
		}
		// The tree's nodes are taken as DefaultMutableTreeNode; another node class throws
		// ClassCastException.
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
	SelectionState getSelectionState() {
		return state;
	}

	/** The tab of a column: the model's columns are records, none is a tab's. */
	Tab tabAt(int column) {
		return null;
	}

	/** Takes a record as the current one; null keeps the current one. */
	void select(Record record) {
		if (record != null) {
			current = record;
		}
	}

	/** Takes a record as the one the current record is compared with; null keeps it. */
	void deselect(Record record) {
		if (record != null) {
			anchor = record;
		}
	}

	/** The current record: the one selected, else the last record. */
	Record getCurrentItem() {
		return current != null ? current : getEnd();
	}

	/** The record compared with: the one deselected, else the first record. */
	Record getAnchorItem() {
		return anchor != null ? anchor : getStart();
	}

	/** The tree item of a row, or null. */
	private TreeItem2 treeItemAt(int row) {
		Object ref = rowObjectAt(row);
		return ref instanceof TreeItem2 ? (TreeItem2) ref : null;
	}

	/** The rows' objects that are plan items. */
	List<Item> getRowItems() {
		List<Item> items = new ArrayList<>();
		for (int row = 0; row < getRowCount(); row++) {
			if (rowObjectAt(row) instanceof Item) {
				items.add((Item) rowObjectAt(row));
			}
		}
		return items;
	}

	/** Gives the value to the selected cells of the record columns; with keep, only to those without one. */
	void applyOption(CellValue value, int[] rows, int[] columns, boolean keep) {
		for (int row : rows) {
			for (int column : columns) {
				// Cells of group rows and of fixed columns are skipped.
				if (treeItemAt(row) != null && columnKeyAt(column) != null) {
					handler.assignStrength(treeItemAt(row), columnKeyAt(column), value, keep);
				}
			}
		}
		fireTableDataChanged();
	}

	/** Copies each selected row's value in the first selected column into its other selected columns. */
	void copy(int[] rows, int[] columns) {
		for (int row : rows) {
			TreeItem2 item = treeItemAt(row);
			// The first selected column is the source; if it is not a record column the row is
			// skipped.
			Record from = columns.length > 0 ? columnKeyAt(columns[0]) : null;
			if (item == null || from == null) {
				continue;
			}
			CellValue value = handler.storedStrengthOf(item, from);
			for (int i = 1; i < columns.length; i++) {
				if (columnKeyAt(columns[i]) != null) {
					// keep is false, so the source value is written over values already set.
					handler.assignStrength(item, columnKeyAt(columns[i]), value, false);
				}
			}
		}
		fireTableDataChanged();
	}

	/** Clears the values of the selected cells. */
	void clear(int[] rows, int[] columns) {
		// ANY is written with keep false, so cells that hold a value are overwritten too.
		applyOption(CellValue.ANY, rows, columns, false);
	}

	/** Hands the rows' items of one record column on to the handler's propagation (a true value drops them). */
	void setValue(int[] rows, int column, boolean value) {
		Record record = columnKeyAt(column);
		for (int row : rows) {
			if (record != null && treeItemAt(row) != null) {
				handler.propagate(treeItemAt(row), record, value);
			}
		}
		fireTableDataChanged();
	}

	/** Marks an item: its row is selected in the tree, or no longer. */
	void markSelected(TreeItem2 item, boolean marked) {
		// An item with no node in the tree is left alone.
		DefaultMutableTreeNode node = tree.findNode(item);
		if (node == null) {
			return;
		}
		if (marked) {
			tree.addSelectionPath(new TreePath(node.getPath()));
		} else {
			tree.removeSelectionPath(new TreePath(node.getPath()));
		}
	}

	/** Drops every mark. */
	void clearAll() {
		tree.clearSelection();
		fireTableDataChanged();
	}

	/** Lets the table edit the record cells, from its selected cell on; the edits wait for commit. */
	void attach(JTable table) {
		editing = true;
		// Record columns report CreditRating as their class, so this editor serves every record
		// cell.
		DefaultCellEditor editor = new DefaultCellEditor(new JComboBox<>(CellValue.values()));
		table.setDefaultEditor(CreditRating.class, editor);
		if (table.getSelectedRow() >= 0 && table.getSelectedColumn() >= 0) {
			// Editing starts at once on the selected cell, if there is one.
			table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
		}
	}

	public boolean isCellEditable(int row, int column) {
		// Only after attach, and only for an item's row under a record column.
		return editing && treeItemAt(row) != null && columnKeyAt(column) != null;
	}

	public void setValueAt(Object value, int row, int column) {
		if (isCellEditable(row, column) && value instanceof CellValue) {
			// Only the waiting edits change; a value that is not a CellValue is dropped.
			edits.computeIfAbsent(treeItemAt(row), k -> new HashMap<>()).put(columnKeyAt(column), (CellValue) value);
			fireTableCellUpdated(row, column);
		}
	}

	/** The edit waiting for a cell, or null. */
	CellValue editAt(TreeItem2 item, Record record) {
		Map<Record, CellValue> values = edits.get(item);
		return values == null ? null : values.get(record);
	}

	/** Stores the edits as the items' strengths. */
	void commit() {
		for (Map.Entry<TreeItem2, Map<Record, CellValue>> entry : edits.entrySet()) {
			for (Map.Entry<Record, CellValue> value : entry.getValue().entrySet()) {
				// keep is false, so each committed edit replaces the stored strength.
				handler.assignStrength(entry.getKey(), value.getKey(), value.getValue(), false);
			}
		}
		edits.clear();
		fireTableDataChanged();
	}

	/** Drops the edits not committed. */
	void startFresh() {
		edits.clear();
		fireTableDataChanged();
	}

	/** Drops the edits and ends editing. */
	void release() {
		edits.clear();
		// The editor attach set stays on the table, but isCellEditable now refuses every cell.
		editing = false;
	}

	/**
	 * Writes a line a row item: its key, then its comment alone, or the strengths stored under each record, as
	 * CellValue writes them; the fields apart by tabs.
	 */
	void save(PrintWriter writer, boolean commentsOnly) {
		// Only the tree's visible rows are walked, so items under collapsed groups are not
		// written.
		for (int row = 0; row < getRowCount(); row++) {
			TreeItem2 item = treeItemAt(row);
			if (item == null) {
				continue;
			}
			StringBuilder line = new StringBuilder(item.getKey());
			if (commentsOnly) {
				line.append('\t').append(handler.describe(item));
			} else {
				for (Record record : getColumns()) {
					// Fields follow the record order; load takes field i as record i - 1, so the
					// records must be in the same order when loading.
					line.append('\t').append(handler.storedStrengthOf(item, record).text());
				}
			}
			writer.println(line);
		}
	}

	/** Reads lines as save writes them with the strengths, and stores them for the rows' items of those keys. */
	void load(Reader reader) {
		// Only items in visible rows are matched; lines for other keys are skipped.
		Map<String, TreeItem2> byKey = new HashMap<>();
		for (int row = 0; row < getRowCount(); row++) {
			TreeItem2 item = treeItemAt(row);
			if (item != null) {
				// With a key on two rows, the later row wins.
				byKey.put(item.getKey(), item);
			}
		}
		List<Record> records = getColumns();
		try {
			BufferedReader lines = new BufferedReader(reader);
			for (String line = lines.readLine(); line != null; line = lines.readLine()) {
				// The limit -1 keeps trailing empty fields, so "k\tA\t\t" gives four fields and
				// later positions still line up.
				String[] fields = line.split("\t", -1);
				TreeItem2 item = byKey.get(fields[0]);
				// An unknown key skips the line; fields past the last record are ignored.
				for (int i = 1; item != null && i < fields.length && i <= records.size(); i++) {
					CellValue value = CellValue.parse(fields[i]);
					// A field that does not parse leaves that stored strength as it was.
					if (value != null) {
						handler.assignStrength(item, records.get(i - 1), value, false);
					}
				}
			}
		} catch (IOException e) {
			// The lines read before the error stay stored, and the table is still redrawn.
			DebugLog.unwrap(e);
		}
		fireTableDataChanged();
	}
}
