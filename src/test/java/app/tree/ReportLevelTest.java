package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The levels that the display-mode report (ReportGenerator, opened by MainWindow's DisplayModeAction) works out for
 * the nodes of its tree: a node is written only where its level is above 0, and its row shows that level.
 */
class ReportLevelTest {

	@Test
	void aTreeItemKeepsTheLevelMarkedForItAndAnUnmarkedOneHasNone() {
		KeyBitIndex levels = new KeyBitIndex();
		TreeItem2 marked = new TreeItem2("marked");
		TreeItem2 other = new TreeItem2("other");
		// The level 40 is one above 0, so this item would be written.
		levels.mark(marked, 40);
		assertEquals(40, levels.findKey(marked));
		// An unmarked item reads 0, the level at which the report leaves a node out.
		assertEquals(0, levels.findKey(other));
	}
}
