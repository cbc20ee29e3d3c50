package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

// MainFrame2 needs a Workspace, which cannot be built yet (ResourceHub's table), and its panels (TreeTablePanel)
// don't compile yet, so these tests hold the rules beneath its jobs: the reset and collapse of the view
// (FilterableTree.expandToDepth) and the answer its close box gets (DialogReporter.askChoice).
class MainFrame2Test {

	// The view's reset shows the tree down to its first level, whatever was open below.
	@Test
	void theResetShowsTheTreeToItsFirstLevel() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		DefaultMutableTreeNode a = new DefaultMutableTreeNode("a");
		DefaultMutableTreeNode a1 = new DefaultMutableTreeNode("a1");
		root.add(a);
		a.add(a1);
		a1.add(new DefaultMutableTreeNode("a11"));
		TreeRowCollapser tree = new TreeRowCollapser(null, root);
		// The row count grows as rows open, so this one loop also reaches the rows that appear
		// below.
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
		// Root, a, a1 and a11 all showing.
		assertEquals(4, tree.getRowCount());
		tree.expandToDepth(1);
		// Depth 1 leaves root and a; a1 folds away inside a.
		assertEquals(2, tree.getRowCount());
	}

	// Closing a window with changes while the program is not licensed drops them: the question answers No.
	@Test
	void anUnlicensedCloseDropsTheChanges() {
		// The licensed state is held by Display itself, so it is set here rather than left from
		// another test.
		Display.setLicensed(false);
		assertEquals(JOptionPane.NO_OPTION, DialogReporter.askChoice("title", null));
	}
}
