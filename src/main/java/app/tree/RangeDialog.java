package app.tree;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The two records whose ratings a range search compares (see RangeNodeFinder), and whether it looks for ratings
 * that rise or fall from the first to the second.
 */
class RangeDialog extends JPanel {
	private final JComboBox<Record> start;
	private final JComboBox<Record> end;
	private final JRadioButton ascending = new JRadioButton(TextUtil.translate("Ascending"), true);
	private final JRadioButton descending = new JRadioButton(TextUtil.translate("Descending"));

	RangeDialog(Workspace context, Record first, Record last) {
		// The grid has two columns: each label sits left of its box, and the two order buttons
		// share the last row.
		super(new GridLayout(0, 2, 4, 4));
		// Both boxes offer every record of the workspace, in the workspace's order.
		Record[] records = context.getBuffers().getItems().toArray(new Record[0]);
		start = new JComboBox<>(records);
		// A record that is not among the workspace's records is not selected, and the box keeps
		// its first item.
		start.setSelectedItem(first);
		end = new JComboBox<>(records);
		end.setSelectedItem(last);
		// The group makes the buttons exclusive. Because ascending starts selected, exactly one of
		// them holds at any time.
		ButtonGroup order = new ButtonGroup();
		order.add(ascending);
		order.add(descending);
		add(new JLabel(TextUtil.translate("From")));
		add(start);
		add(new JLabel(TextUtil.translate("To")));
		add(end);
		add(ascending);
		add(descending);
	}

	Record getStart() {
		return (Record) start.getSelectedItem();
	}

	Record getEnd() {
		return (Record) end.getSelectedItem();
	}

	boolean isAscending() {
		return ascending.isSelected();
	}

	boolean isDescending() {
		return descending.isSelected();
	}
}
