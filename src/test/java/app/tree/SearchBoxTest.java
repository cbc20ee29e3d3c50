/*
 * Drives two search boxes on the event thread: a tree panel's (ToolbarPanel with
 * PathSubmitListener) and a tree table's (PrintAction with NameSubmitListener). Both search the
 * same tree, which has two groups that each hold a "Web server" leaf. Each test opens the box with
 * the find key, types text, submits it through a listener's mousePressed and checks what gets
 * selected.
 */
package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

class SearchBoxTest {
	/**
	 * The find key uses the platform's menu shortcut modifier, which is Ctrl on most systems and
	 * Command on macOS.
	 */
	private static final KeyStroke FIND = KeyStroke.getKeyStroke(KeyEvent.VK_F,
			Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());

	private static JTree tree() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Project");
		for (String name : new String[] { "Servers", "Clients" }) {
			DefaultMutableTreeNode group = new DefaultMutableTreeNode(name);
			group.add(new DefaultMutableTreeNode("Web server"));
			root.add(group);
		}
		return new JTree(root);
	}

	private static JFrame show(JScrollPane pane) {
		JFrame frame = new JFrame();
		frame.add(pane);
		frame.setSize(300, 200);
		frame.setVisible(true);
		return frame;
	}

	// A path typed in a tree panel's search box finds the node whose parents hold its first parts; the up arrow
	// goes back from the first node found to the last.
	@Test
	void aPathFindsItsNodesAndTheArrowsGoThroughThem() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTree tree = tree();
			JScrollPane pane = new JScrollPane(tree);
			JFrame frame = show(pane);
			ToolbarPanel panel = new ToolbarPanel(pane, tree, "find", frame);
			tree.getActionForKeyStroke(FIND).actionPerformed(null);
			// Even with spaces around it and in lower case, the path picks the Web server under
			// Clients, not the one under Servers.
			ToolbarPanel.getTextField(panel).setText(" clients/server ");
			new PathSubmitListener(panel, false).mousePressed(null);
			assertEquals("[Project, Clients, Web server]", tree.getSelectionPath().toString());
			ToolbarPanel.getTextField(panel).setText("server");
			// With true the search goes up. "server" matches three nodes (Servers and both Web
			// server leaves), and going up lands on the last of them, which the result label shows
			// as 3/3.
			new PathSubmitListener(panel, true).mousePressed(null);
			assertEquals("[Project, Clients, Web server]", tree.getSelectionPath().toString());
			assertEquals("3/3", ToolbarPanel.getResultPanel(panel).getText());
			panel.close();
			frame.dispose();
		});
	}

	// A tree table's search box finds rows by the comment column as well as by the node.
	@Test
	void aNameFindsTheRowsOfATreeTableByNodeOrComment() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTree tree = tree();
			tree.expandRow(1);
			// After expandRow(1) the tree's visible rows are Project, Servers, Web server and
			// Clients, so these four table rows line up with them. "HOST" then matches row 2's
			// comment despite the case, and "clients" matches the node on row 3.
			JTable table = new JTable(new Object[][] { { "", "" }, { "", "" }, { "", "old host" }, { "", "" } },
					new Object[] { "node", "comment" });
			JScrollPane pane = new JScrollPane(table);
			JFrame frame = show(pane);
			PrintAction search = new PrintAction(pane, table, 1, tree, "find", frame);
			table.getActionForKeyStroke(FIND).actionPerformed(null);
			PrintAction.getTextField(search).setText("HOST");
			new NameSubmitListener(search, false).mousePressed(null);
			assertEquals(2, table.getSelectedRow());
			PrintAction.getTextField(search).setText("clients");
			new NameSubmitListener(search, false).mousePressed(null);
			assertEquals(3, table.getSelectedRow());
			search.actionPerformed(null);
			frame.dispose();
		});
	}
}
