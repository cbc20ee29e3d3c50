package app.tree;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The record under which a search compares an item's ratings in a scope and in the scope above it (see
 * DualRangeNodeFinder), and whether it looks for ratings that rise or fall from the first scope to the second.
 */
class ValueRangeDialog extends JPanel {
	private final JComboBox<Record> value;
	private final JRadioButton ascending;
	private final JRadioButton descending;

	ValueRangeDialog(Workspace context, String first, String second, Record selected) {
		super(new GridLayout(0, 2, 4, 4));
		// The list offers the workspace's records in their order. A selected record that isn't
		// among them leaves the first one picked, and null leaves none picked, so getValue can
		// return null.
		value = new JComboBox<>(context.getBuffers().getItems().toArray(new Record[0]));
		value.setSelectedItem(selected);
		// Ascending starts on. The ButtonGroup keeps exactly one button on, so isDescending always
		// answers the opposite of isAscending.
		ascending = new JRadioButton(first + " < " + second, true);
		descending = new JRadioButton(first + " > " + second);
		ButtonGroup order = new ButtonGroup();
		order.add(ascending);
		order.add(descending);
		add(new JLabel(TextUtil.translate("Column")));
		add(value);
		add(ascending);
		add(descending);
	}

	Record getValue() {
		return (Record) value.getSelectedItem();
	}

	boolean isAscending() {
		return ascending.isSelected();
	}

	boolean isDescending() {
		return descending.isSelected();
	}
}
