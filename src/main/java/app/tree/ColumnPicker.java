package app.tree;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The options of a search below a threshold (see TreeSearchAction): the record (column) searched, the level its
 * rating must reach, the least level of the items looked at and, from level 3, the search filter they must match.
 */
class ColumnPicker extends JPanel {
	private final JComboBox<Record> columns;
	private final JComboBox<CellValue> thresholds = new JComboBox<>(CellValue.MATURITY_05);
	/**
	 * The levels run 0 to 3, and the first one, 0, is selected at the start.
	 */
	private final JComboBox<Integer> levels = new JComboBox<>(new Integer[] { 0, 1, 2, 3 });
	private final JComboBox<String> filters = new JComboBox<>();

	ColumnPicker(Workspace context, List<Record> records) {
		super(new GridLayout(0, 2, 4, 4));
		columns = new JComboBox<>(records.toArray(new Record[0]));
		for (Cookie cookie : context.getSearchResults().getDefaultCookies()) {
			filters.addItem(cookie.getValue());
		}
		// The filter starts disabled because the selected level starts at 0.
		filters.setEnabled(false);
		// The filter is enabled only while level 3 is selected.
		levels.addActionListener(e -> filters.setEnabled(getMinLevel() >= 3));
		add(new JLabel(TextUtil.translate("Column")));
		add(columns);
		add(new JLabel(TextUtil.translate("Below")));
		add(thresholds);
		add(new JLabel(TextUtil.translate("Level")));
		add(levels);
		add(new JLabel(TextUtil.translate("Filter")));
		add(filters);
	}

	Record getColumn() {
		return (Record) columns.getSelectedItem();
	}

	CellValue getThreshold() {
		return (CellValue) thresholds.getSelectedItem();
	}

	int getMinLevel() {
		return (Integer) levels.getSelectedItem();
	}

	String getFilterKey() {
		// Null when the search results give no default cookies.
		return (String) filters.getSelectedItem();
	}
}
