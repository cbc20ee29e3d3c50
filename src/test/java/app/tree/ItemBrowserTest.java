package app.tree;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

// ItemBrowser (opened by GraphicsLaunchAction) needs a Workspace, which cannot be built yet (ResourceHub's table), so
// this holds the rule beneath its table: a click on the tree column (RowMouseListener) goes to the browser's
// RowSelectionRenderer, which selects the row in the table; a double click opens the row and asks the table to
// refresh.
class ItemBrowserTest {
	@Test
	void aClickOnTheTreeColumnSelectsTheRowAndADoubleClickOpensIt() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("modules");
		DefaultMutableTreeNode module = new DefaultMutableTreeNode("module");
		module.add(new DefaultMutableTreeNode("cell"));
		root.add(module);
		root.add(new DefaultMutableTreeNode("other"));
		// Built on a plain node tree with no browser around it; the table's four rows stand for
		// the visible rows of root, module, cell and other.
		RowSelectionRenderer tree = new RowSelectionRenderer(null, root);
		JTable table = new JTable(new DefaultTableModel(4, 2));
		// A single press on row 2 only selects that row in the table and answers false, so nothing
		// is opened.
		assertFalse(tree.handleRowClick(press(table, 1), table, 2));
		assertArrayEquals(new int[] { 2 }, table.getSelectedRows());
		// A double press on row 1 (the module, which has a child) answers true, expands that row
		// and moves the table's selection to it.
		assertTrue(tree.handleRowClick(press(table, 2), table, 1));
		assertTrue(tree.isExpanded(1));
		assertArrayEquals(new int[] { 1 }, table.getSelectedRows());
	}

	/**
	 * A left-button press at the table's corner; only the click count differs between the calls.
	 */
	private static MouseEvent press(JTable table, int clicks) {
		return new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, clicks, false, MouseEvent.BUTTON1);
	}
}
