package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

// TreeTablePanel needs a Workspace (ResourceHub's table), so this holds the rule beneath its header's column moves:
// a move closes the group of edits made before it (Navigator.addGroup), so that undo takes back the later ones alone.
class TreeTableNavigationTest {

	@Test
	void aColumnMoveClosesTheGroupOfEditsBeforeIt() {
		Navigator history = new Navigator();
		// The first edit adds 1 when undone and the second adds 10, so a sum of 10 shows that only
		// the second was taken back.
		int[] undone = {0};
		history.addItem(new Command() {
			public void undo() { undone[0] += 1; }
			public void redo() { }
		});
		// The move closes the group that holds the first edit.
		history.moveFocusRight();
		history.addItem(new Command() {
			public void undo() { undone[0] += 10; }
			public void redo() { }
		});
		history.undo();
		assertEquals(10, undone[0]);
	}
}
