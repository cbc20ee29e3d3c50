package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

// MainFrame3 needs a Workspace, which cannot be built yet (ResourceHub's table), so these tests hold the rules
// beneath its jobs: the level of the tool bar (SelectionSyncListener3 -> DocumentView.setLevel), the level of
// the extension menu (DocumentView.applyIndex) and the history's Previous/Next steps.
class DocumentLevelTest {
	private static DefaultMutableTreeNode node(Object item, DefaultMutableTreeNode... children) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
		for (DefaultMutableTreeNode child : children) {
			node.add(child);
		}
		return node;
	}

	// A level shows the rows down to it; with rows selected, only below them.
	@Test
	void aLevelShowsTheRowsDownToItBelowTheSelectedRows() {
		DefaultMutableTreeNode root = node("root", node("a", node("a1", node("a11"))), node("b", node("b1", node("b11"))));
		TreeRowCollapser tree = new TreeRowCollapser(null, root);
		// Depth 3 shows root, a, a1, b and b1: five rows, counting the root as depth 1.
		tree.expandRowsToDepth(3, new int[0], false);
		assertEquals(5, tree.getRowCount());
		// Only row 3 (b) is selected, so b11 opens as row 5 while a1 outside the selection stays
		// folded.
		tree.expandRowsToDepth(9, new int[] { 3 }, false);
		assertEquals("[root, b, b1, b11]", tree.getPathForRow(5).toString());
		assertFalse(tree.isExpanded(2));
	}

	// Choosing a level in the extension menu folds the items whose level lies above it.
	@Test
	void aChosenLevelFoldsTheItemsAboveIt() {
		TreeItem2 low = new TreeItem2("low");
		TreeItem2 high = new TreeItem2("high");
		high.setLevel(3);
		DefaultMutableTreeNode root = node("root", node(low, node("x")), node(high, node("y")));
		TreeRowCollapser tree = new TreeRowCollapser(null, root);
		// Row 2 is expanded before row 1; the other way round, opening low would push high down to
		// row 3.
		tree.expandRow(2);
		tree.expandRow(1);
		// Level 2 is chosen: high (level 3) lies above it and folds, while low, with no level set,
		// stays open.
		tree.collapseBranch(2);
		assertTrue(tree.isExpanded(new TreePath(root.getFirstLeaf().getPath()).getParentPath()));
		assertFalse(tree.isExpanded(new TreePath(((DefaultMutableTreeNode) root.getLastChild()).getPath())));
	}

	// MainFrame3 hands its Previous and Next to its history: they are enabled while there is a step to go back
	// or forth.
	@Test
	void previousAndNextFollowTheHistory() {
		Action previous = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
			}
		};
		Action next = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
			}
		};
		Navigator history = new Navigator();
		history.setActions(previous, next);
		// An empty history leaves both steps disabled.
		assertFalse(previous.isEnabled());
		history.addGroup();
		history.addItem(new Command() {
			public void undo() {
			}

			public void redo() {
			}
		});
		assertTrue(previous.isEnabled());
		history.undo();
		assertFalse(previous.isEnabled());
		assertTrue(next.isEnabled());
		history.redo();
		// After the last step has been redone there is nothing to go forth to.
		assertFalse(next.isEnabled());
	}
}
