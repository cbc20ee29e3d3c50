/*
 * Builds a scrolling table of workspace data. The constructor creates a DataTableModel from the
 * workspace, the score map and the option node, wraps it in a DataTable2, and sets row height,
 * grid, selection and renderers before adding it inside a scroll pane. Editing key bindings are
 * installed only when the workspace is active. The static accessors give other code that holds the
 * panel read access to its fields.
 */
package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

class DataTablePanel extends JPanel {

	private final boolean readOnly;
	private final Workspace model;
	private final Node options;
	private final DataTable2 table;
	private final DataTableModel tableModel;
	/**
	 * BorderLayout constraint for the scroll pane; it is set once in the static block and used by
	 * both add calls.
	 */
	private static final String character;

	// decoded once when the class is loaded
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0) do {
			int key;
			switch (index % 7) {
				case 0:
					key = 50;
					break;
				case 1:
					key = 99;
					break;
				case 2:
					key = 112;
					break;
				case 3:
					key = 21;
					break;
				case 4:
					key = 106;
					break;
				case 5:
					key = 60;
					break;
				default:
					key = 45;
					break;
			}
			chars[index] = (char) (chars[index] ^ (47 ^ key));
			index++;
		} while (index < chars.length);
		character = new String(chars).intern();
	}

	DataTablePanel(Workspace model, Map<NodeGroup, ScoreEvaluator2> map, Node options) {
		super(new BorderLayout());
		// This local shadows the static field. When Node.getCurrentPath() is non-null, the column
		// loop lays out and adds the table at its first column and returns before any flag or type
		// renderer is set.
		String character = Node.getCurrentPath();
		this.model = model;
		this.options = options;
		readOnly = !Workspace.isActive(model);
		tableModel = new DataTableModel(model, map, options.getStore(), options);
		table = new DataTable2(tableModel);

		int rowHeight = Metrics.getRowHeight();
		table.setPreferredRowHeight(rowHeight);
		table.setGridColor(Color.LIGHT_GRAY);
		table.setCellSelectionEnabled(true);
		table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		table.addMouseListener(new RowClickListener(this, null));
		table.getTableHeader().setReorderingAllowed(false);

		// Keyboard bindings are only added for an editable panel; a read-only panel gets none.
		if (!readOnly) {
			KeyShortcuts.bindKeys(table, new ResizeListener(this));
		}

		TableColumnModel columnModel = table.getColumnModel();
		int columnCount = columnModel.getColumnCount();

		table.setDefaultRenderer(String.class, new AlignedCellRenderer(0));
		table.setDefaultRenderer(Attribute.class, new AlignedCellRenderer(0));
		table.setDefaultRenderer(CellType.class, new AlignedCellRenderer(0));
		table.setDefaultRenderer(Rating.class, new ColumnRenderer(tableModel));

		// These are set after the class defaults, so these two columns keep their own renderers
		// whatever their value class.
		columnModel.getColumn(tableModel.textColumn).setCellRenderer(new AlignedCellRenderer(0));
		columnModel.getColumn(tableModel.numberColumn).setCellRenderer(new NumberRenderer());

		for (int column = 0; column < columnCount; column++) {
			int modelIndex = table.convertColumnIndexToModel(column);
			if (character != null) {
				ColumnLayout.apply(table, tableModel.layoutSpec);
				add(new JScrollPane(table), DataTablePanel.character);
				return;
			}
			// Renderers are picked per model column. When a column has both a flag and a type, the
			// ColumnRenderer set second replaces the FlagRenderer.
			if (tableModel.flagOf(modelIndex) != null) {
				columnModel.getColumn(column).setCellRenderer(new FlagRenderer());
			}
			if (tableModel.typeOf(modelIndex) != null) {
				columnModel.getColumn(column).setCellRenderer(new ColumnRenderer(tableModel));
			}
		}

		if (!Display.isStandard()) {
			ColumnLayout.apply(table, tableModel.layoutSpec);
		}

		add(new JScrollPane(table), DataTablePanel.character);
	}

	static Workspace getModel(DataTablePanel panel) {
		return panel.model;
	}

	static DataTable2 getTable(DataTablePanel panel) {
		return panel.table;
	}

	static DataTableModel getTableModel(DataTablePanel panel) {
		return panel.tableModel;
	}

	static boolean isReadOnly(DataTablePanel panel) {
		return panel.readOnly;
	}

	static Node getOptions(DataTablePanel panel) {
		return panel.options;
	}
}
