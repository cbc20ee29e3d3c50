package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RenameMapperTest {
	// The workspace's history (RenameMapper) keeps the answer given to a catalogue entry or a tree item for a
	// record; each change goes into the navigator's open group, so undo and redo step through them, and the
	// main windows' lock/unlock return to a snapshot.
	@Test
	void answersFollowUndoRedoAndSnapshots() {
		RenameMapper history = new RenameMapper(null);
		Navigator navigator = history.getNavigator();
		Node question = Catalog.getOrCreate("history-test-undo").getOrAddItem("q");
		TreeItem2 method = new TreeItem2("m");
		Record record = new Record(null);
		// Each addGroup opens a new group, and the changes after it undo together: the next group
		// holds both L4 and L2.
		navigator.addGroup();
		history.mapField(question, null, record, CellValue.L3);
		navigator.addGroup();
		history.mapField(question, null, record, CellValue.L4);
		history.mapMethod(method, null, record, CellValue.L2);
		assertEquals(CellValue.L4, history.getFieldAction(null, record, question));
		assertEquals(CellValue.L2, history.getMethodAction(null, record, method));

		navigator.undo();
		assertEquals(CellValue.L3, history.getFieldAction(null, record, question));
		// ANY is read where no answer is held.
		assertEquals(CellValue.ANY, history.getMethodAction(null, record, method));
		navigator.undo();
		assertEquals(CellValue.ANY, history.getFieldAction(null, record, question));
		// After both undos no answer is held at all.
		assertEquals(0, history.getSize());
		navigator.redo();
		assertEquals(CellValue.L3, history.getFieldAction(null, record, question));

		// lock keeps a snapshot; unlock returns to it, dropping the L1 answer given in between.
		history.lock();
		history.mapField(question, null, record, CellValue.L1);
		history.unlock();
		assertEquals(CellValue.L3, history.getFieldAction(null, record, question));
	}

	// ChangeReviewWindow gives a renamed record the answers of the old one and drops a removed record's answers.
	@Test
	void answersMoveToARenamedRecordAndGoWithARemovedOne() {
		RenameMapper history = new RenameMapper(null);
		Node question = Catalog.getOrCreate("history-test-rename").getOrAddItem("q");
		Record old = new Record(null);
		Record renamed = new Record(null);
		TreeItem2 method = new TreeItem2("m");
		// No group is opened here; answers are still kept.
		history.mapField(question, null, old, CellValue.L3);
		history.mapMethod(method, null, old, CellValue.L2);
		// The mapping only takes effect with mapName, which moves the answers and leaves old with
		// none.
		history.addNameMapping(old, renamed);
		history.mapName(old);
		assertEquals(CellValue.ANY, history.getFieldAction(null, old, question));
		assertEquals(CellValue.ANY, history.getMethodAction(null, old, method));
		assertEquals(CellValue.L3, history.getFieldAction(null, renamed, question));
		assertEquals(CellValue.L2, history.getMethodAction(null, renamed, method));
	}
}
