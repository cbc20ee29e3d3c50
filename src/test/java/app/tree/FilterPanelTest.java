/*
 * Tests the search bar: a FilterPanel is built over a JTree of three named items and given a
 * search text. Its next and all buttons are then pressed through their SearchSubmitListener, and
 * the tree's selection is checked after each press.
 */
package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class FilterPanelTest {
	/**
	 * Adapts a tree node to TreeItem, giving the node's text as its label and its root-to-node
	 * path as its path.
	 */
	private static TreeItem item(DefaultMutableTreeNode node) {
		return new TreeItem() {
			@Override
			String getLabel() {
				return node.toString();
			}

			@Override
			public Object[] getPath() {
				return node.getPath();
			}
		};
	}

	// MainFrame puts a search bar under each tree; its buttons (SearchSubmitListener) select the items found.
	@Test
	void theButtonsSelectTheNextOrAllItemsFound() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		Map<Object, TreeItem> nodes = new LinkedHashMap<>();
		for (String name : new String[] {"Fire", "Flood", "Break-in"}) {
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(name);
			root.add(node);
			nodes.put(name, item(node));
		}
		JTree tree = new JTree(root);
		JPanel host = new JPanel(new BorderLayout());
		FilterPanel bar = new FilterPanel(host, tree, null, nodes, "find", null);
		// The padded lower-case "f" is expected to find Fire and Flood but not Break-in, as the
		// selection checks below show.
		FilterPanel.getInputField(bar).setText("  f ");
		// The buttons sit in the bar's third child, a panel holding next first and all second.
		JButton next = (JButton) ((JPanel) bar.getComponent(2)).getComponent(0);
		JButton all = (JButton) ((JPanel) bar.getComponent(2)).getComponent(1);
		press(next);
		assertEquals("Fire", tree.getSelectionPath().getLastPathComponent().toString());
		press(next);
		assertEquals("Flood", tree.getSelectionPath().getLastPathComponent().toString());
		press(all);
		assertEquals(2, tree.getSelectionCount());
		// The bar puts itself into the host panel it was given.
		assertSame(bar, host.getComponent(0));
	}

	/**
	 * Presses a button by calling only its SearchSubmitListener's mousePressed with a made-up
	 * event, so the button never has to be shown.
	 */
	private static void press(JButton button) {
		for (java.awt.event.MouseListener l : button.getMouseListeners()) {
			if (l instanceof SearchSubmitListener) {
				l.mousePressed(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
			}
		}
	}
}
