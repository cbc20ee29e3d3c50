package app.tree;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

// TableWindow, TableWindow2 and TreeTableWindow need a Workspace, which cannot be built yet (ResourceHub's table):
// these tests hold the rules beneath their jobs, the rows picked in TableWindow2's name column (TableCellMouseListener
// hands the clicks to RowSelectTableTree), the keys that move a value a level (TableKeyHandler, TableKeyListener) and
// TableWindow's column labels (ColumnTooltipHeader).
class TableWindowsTest {
	// A click picks the row alone, a ctrl-click adds one, a shift-click picks the rows from the last click on.
	@Test
	void theNameColumnPicksRowsAsClicked() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		for (int i = 0; i < 5; i++) {
			root.add(new DefaultMutableTreeNode(i));
		}
		RowSelectTableTree tree = new RowSelectTableTree(null);
		tree.setCellRenderer(new DefaultTreeCellRenderer());
		tree.setModel(new DefaultTreeModel(root));
		// With the root hidden, tree row i is child i and matches table row i.
		tree.setRootVisible(false);
		JTable table = new JTable(5, 2);
		assertFalse(tree.handleClick(click(1, 0), table, 1));
		assertFalse(tree.handleClick(click(1, InputEvent.CTRL_DOWN_MASK), table, 3));
		// The plain click on row 1 and the ctrl-click on row 3 give rows 1 and 3.
		assertArrayEquals(new int[] { 1, 3 }, table.getSelectedRows());
		tree.handleClick(click(1, InputEvent.SHIFT_DOWN_MASK), table, 4);
		// The shift-click on 4 picks rows 3 to 4 from the last click on 3, and row 1 is dropped.
		assertArrayEquals(new int[] { 3, 4 }, table.getSelectedRows());
		tree.handleClick(click(1, 0), table, 2);
		// A plain click drops every other row.
		assertArrayEquals(new int[] { 2 }, table.getSelectedRows());
	}

	// Ctrl with + (or =) moves up, ctrl with - down; the keys alone do nothing.
	@Test
	void ctrlPlusAndMinusMoveAValue() {
		assertTrue(KeyShortcuts.isPlusKey(key('+', InputEvent.CTRL_DOWN_MASK)));
		// '=' counts as plus, as ctrl with '+' does.
		assertTrue(KeyShortcuts.isPlusKey(key('=', InputEvent.CTRL_DOWN_MASK)));
		assertTrue(KeyShortcuts.isMinusKey(key('-', InputEvent.CTRL_DOWN_MASK)));
		// Without ctrl, the key does nothing.
		assertFalse(KeyShortcuts.isPlusKey(key('+', 0)));
		assertFalse(KeyShortcuts.isMinusKey(key('+', InputEvent.CTRL_DOWN_MASK)));
	}

	// TableWindow's header shows each column's label over it; a column past the labels shows none.
	@Test
	void theHeaderTellsEachColumnsLabel() {
		// Three columns of the default width 75 lie at 0-75, 75-150 and 150-225; column 0's label
		// is null and column 2 has none.
		ColumnTooltipHeader header = new ColumnTooltipHeader(new JTable(1, 3).getColumnModel(),
				new String[] { null, "record" });
		// x 100 falls in column 1, labelled "record".
		assertEquals("record", header.getToolTipText(at(100)));
		assertNull(header.getToolTipText(at(10)));
		// x 200 falls in column 2, past the two labels.
		assertNull(header.getToolTipText(at(200)));
	}

	private static MouseEvent at(int x) {
		return new MouseEvent(new JPanel(), MouseEvent.MOUSE_MOVED, 0, 0, x, 5, 0, false);
	}

	/**
	 * A press of button 1 with the given count and modifiers; the row is passed to handleClick
	 * separately.
	 */
	private static MouseEvent click(int count, int modifiers) {
		return new MouseEvent(new JPanel(), MouseEvent.MOUSE_PRESSED, 0, modifiers, 0, 0, count, false,
				MouseEvent.BUTTON1);
	}

	private static KeyEvent key(char c, int modifiers) {
		// The key code is VK_UNDEFINED, so '+', '=' and '-' are told apart only by the key char.
		return new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0, modifiers, KeyEvent.VK_UNDEFINED, c);
	}
}
