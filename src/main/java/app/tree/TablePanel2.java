/*
 * Wraps a table of settings rows in a panel. The constructor builds a RowTableModel over the
 * config block and an EditStopTable with fixed column widths. buildPanel puts the table in a
 * scroll pane and, unless the panel is read-only, adds a toolbar of row actions that reach the
 * table, model, source block and read-only flag through the static accessors. stopEditing commits
 * an open cell edit, and the model's dirty state and block are exposed through hasPendingEdits and
 * getDataSource.
 */
package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.table.TableColumnModel;

public class TablePanel2 {
	private final SettingsBlock source;
	private final boolean readOnly;
	private JTable table;
	private RowTableModel tableModel;
	private static final String[] labels;

	// The labels are stored as length-prefixed chunks in two blocks; each character
	// is xored with the block key and a seven-step mask.
	static {
		// Every slot is prefilled so that labels never holds null, even when fewer chunks are
		// read.
		String[] decoded = new String[4];
		Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 24;
		int position = -1;
		int key = 65;
		boolean secondBlock = false;
		// Each pass skips the length character, reads one chunk and takes the next length from the
		// character after it; the second block is loaded once, after the first runs out.
		while (dataLength > 0) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 5;
					break;
				case 1:
					mask = 121;
					break;
				case 2:
					mask = 38;
					break;
				case 3:
					mask = 116;
					break;
				case 4:
					mask = 36;
					break;
				case 5:
					mask = 18;
					break;
				default:
					mask = 119;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = 5;
			position = -1;
			key = 84;
			secondBlock = true;
		}
		labels = decoded;
	}

	public TablePanel2(SettingsBlock config, SettingsBlock source, boolean readOnly) {
		this.source = source;
		this.readOnly = readOnly;
		// The model receives the read-only flag as well, so editing can be refused at the model
		// level and not only through the missing toolbar.
		this.tableModel = new RowTableModel(config, readOnly);
		this.table = new EditStopTable(this, this.tableModel);
		// The row height comes from Metrics here and again in getTable.
		int rowHeight = Metrics.getRowHeight();
		this.table.setRowHeight(rowHeight);
		this.table.setGridColor(Color.LIGHT_GRAY);
		this.table.putClientProperty(labels[0], Boolean.TRUE);
		this.table.getTableHeader().setReorderingAllowed(false);
		this.table.setColumnSelectionAllowed(false);
		this.table.setRowSelectionAllowed(true);
		TableColumnModel columnModel = this.table.getColumnModel();
		// The model must have at least three columns, since getColumn throws
		// ArrayIndexOutOfBoundsException otherwise; widths are 40, 120 and 400 pixels.
		columnModel.getColumn(0).setPreferredWidth(40);
		columnModel.getColumn(1).setPreferredWidth(120);
		columnModel.getColumn(2).setPreferredWidth(400);
	}

	public JPanel buildPanel() {
		JPanel container = new JPanel(new BorderLayout());
		JScrollPane scroll = new JScrollPane(this.table);
		container.add(scroll, TextUtil.place(labels[3]));
		// Read-only panels get no toolbar, so none of the row actions are reachable from them.
		if (!this.readOnly) {
			JToolBar toolBar = this.buildToolBar();
			container.add(toolBar, TextUtil.place(labels[2]));
		}
		return container;
	}

	public JTable getTable() {
		// The current Metrics height is reapplied on every fetch, so a changed height takes effect
		// when the table is next requested.
		int rowHeight = Metrics.getRowHeight();
		this.table.setRowHeight(rowHeight);
		return this.table;
	}

	/**
	 * Six actions in three pairs (new and delete, move up and move down, copy and paste),
	 * separated by 10-pixel struts, on a non-floating bar whose background comes from UIManager.
	 */
	public JToolBar buildToolBar() {
		JToolBar toolbar = new JToolBar();
		Color background = UIManager.getColor(labels[1]);
		toolbar.setBackground(background);
		toolbar.setFloatable(false);
		Action action = this.createNewAction();
		toolbar.add(action);
		action = this.createDeleteAction();
		toolbar.add(action);
		toolbar.add(Box.createHorizontalStrut(10));
		action = this.createMoveUpAction();
		toolbar.add(action);
		action = this.createMoveDownAction();
		toolbar.add(action);
		toolbar.add(Box.createHorizontalStrut(10));
		action = this.createCopyAction();
		toolbar.add(action);
		action = this.createPasteAction();
		toolbar.add(action);
		return toolbar;
	}

	public Action createNewAction() {
		return new NewRowAction(this);
	}

	public Action createDeleteAction() {
		return new DeleteRowAction(this);
	}

	public Action createMoveUpAction() {
		return new MoveUpAction(this);
	}

	public Action createMoveDownAction() {
		return new MoveDownAction(this);
	}

	public Action createCopyAction() {
		return new CopyAction2(this);
	}

	public Action createPasteAction() {
		return new PasteAction2(this);
	}

	/**
	 * Returns the model's block, which was built from config; getSource returns the separate
	 * source block given to the constructor.
	 */
	public SettingsBlock getDataSource() {
		return this.tableModel.getSource();
	}

	public boolean hasPendingEdits() {
		return this.tableModel.isDirty();
	}

	/**
	 * The editing row is read first, because getEditingRow returns -1 once editing has stopped;
	 * after the editor commits, that row is selected again.
	 */
	public void stopEditing() {
		if (this.table.isEditing()) {
			int editingRow = this.table.getEditingRow();
			this.table.getCellEditor().stopCellEditing();
			this.table.setRowSelectionInterval(editingRow, editingRow);
		}
	}

	/**
	 * Package-level static accessors used by the row actions to reach this panel's private fields.
	 */
	static boolean isReadOnly(TablePanel2 panel) {
		return panel.readOnly;
	}

	static JTable getTableOf(TablePanel2 panel) {
		return panel.table;
	}

	static RowTableModel getTableModel(TablePanel2 panel) {
		return panel.tableModel;
	}

	static SettingsBlock getSource(TablePanel2 panel) {
		return panel.source;
	}

}
