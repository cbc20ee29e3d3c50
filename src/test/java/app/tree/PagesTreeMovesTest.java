package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/**
 * The moves of the pages editor (TreeViewFrame's move up/down, its keys and MoveNodeAction) rest on TreeNavigator's
 * positions: a step within the folder, else into the end of the folder before or the start of the folder after.
 * (The editor itself needs a Workspace, which cannot be built yet.)
 */
class PagesTreeMovesTest {

	@Test
	void stepsWithinAFolderThenAcrossFolders() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("pages");
		DefaultMutableTreeNode first = new DefaultMutableTreeNode("first");
		DefaultMutableTreeNode second = new DefaultMutableTreeNode("second");
		DefaultMutableTreeNode a = new DefaultMutableTreeNode("a");
		DefaultMutableTreeNode b = new DefaultMutableTreeNode("b");
		DefaultMutableTreeNode c = new DefaultMutableTreeNode("c");
		root.add(first);
		root.add(second);
		first.add(a);
		first.add(b);
		second.add(c);

		// b steps up within its folder, to index 0 of first, ahead of a.
		TreePosition up = TreeNavigator.previousPosition(b);
		assertSame(first, up.node);
		assertEquals(0, up.index);
		// c is first in its folder, so it goes to the end of the folder before. Index 2 there
		// follows a and b.
		TreePosition intoPrevious = TreeNavigator.previousPosition(c);
		assertSame(first, intoPrevious.node);
		assertEquals(2, intoPrevious.index);
		// b is last in its folder, so it goes to the start of the folder after.
		TreePosition intoNext = TreeNavigator.nextPosition(b);
		assertSame(second, intoNext.node);
		assertEquals(0, intoNext.index);
		// first has nothing before it under the root, so there is no position to move to.
		assertNull(TreeNavigator.previousPosition(first));

		// Moving c out puts it under the root at index 2, just after its own folder second.
		TreePosition out = TreeNavigator.parentNextPosition(c);
		assertSame(root, out.node);
		assertEquals(2, out.index);
		// first's parent is the root, which has no level above it to move out to.
		assertNull(TreeNavigator.parentNextPosition(first));
		// b moves into the folder before it, a, at index 0 because a has no children.
		TreePosition in = TreeNavigator.previousSiblingEnd(b);
		assertSame(a, in.node);
		assertEquals(0, in.index);
		// a has no sibling before it to move into.
		assertNull(TreeNavigator.previousSiblingEnd(a));
	}
}
