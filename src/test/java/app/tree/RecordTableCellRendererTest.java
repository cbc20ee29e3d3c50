package app.tree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class RecordTableCellRendererTest {
	// A cell that holds a check state is drawn as a check box: H (partly) is ticked and greyed, N is clear.
	@Test
	void aCheckStateIsShownAsATickedGreyedOrClearBox() {
		RecordTableCellRenderer renderer = new RecordTableCellRenderer();
		JTable table = new JTable(1, 1);
		// The renderer returns a panel whose first component is the check box.
		JCheckBox box = (JCheckBox) ((JPanel) renderer.getTableCellRendererComponent(table, Mode.H, false, false, 0, 0))
				.getComponent(0);
		assertTrue(box.isSelected());
		assertFalse(box.isEnabled());
		// The same box is reused for the next cell, so the reference taken above shows N's state.
		renderer.getTableCellRendererComponent(table, Mode.N, false, false, 0, 0);
		assertFalse(box.isSelected());
	}
}
