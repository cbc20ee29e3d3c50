package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.ComponentOrientation;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The main window's edit and history commands on a project that the program saved and opened, each chosen through
// its page-view or menu entry; those that an edition, licence or feature check keeps out of an unlicensed window
// (undo, reset, the step, mark, item and read-only entries) run as their entries would.
class EditCommandsTest {
	@TempDir
	Path dir;

	@Test
	void theEditAndHistoryCommandsWorkOnTheOpenedProject() throws Exception {
		File file = Program.saveProject(dir.resolve("edit.prj").toFile(), null);
		JFrame frame = Program.start(file.getPath());
		MainWindow window = Program.window(frame);
		Workspace project = MainWindow.getDocument(window);

		// The rules' editor takes the window's place until it closes.
		Program.pressPageEntry(frame, MainWindow.EditAction.class);
		Window editor = WindowStack.getActiveWindow(project);
		assertTrue(editor != frame && editor.isShowing() && !frame.isShowing());
		Program.close(editor);
		assertTrue(frame.isShowing());

		// An answer given in the project goes and comes back with the history's steps and marks.
		TreeItem2 item = new TreeItem2("m");
		Record record = new Record(project);
		project.getHistory().mapMethod(item, null, record, CellValue.L2);
		Program.run(frame, new MainWindow.UndoAction(window));
		assertEquals(CellValue.ANY, project.getHistory().getMethodAction(null, record, item));
		Program.pressPageEntry(frame, MainWindow.RedoAction.class);
		assertEquals(CellValue.L2, project.getHistory().getMethodAction(null, record, item));
		Program.run(frame, new StepAction(window, 0));
		assertEquals(CellValue.ANY, project.getHistory().getMethodAction(null, record, item));
		Program.run(frame, new StepAction(window, 1));
		TreeItem2 decision = new TreeItem2("d"), first = new TreeItem2("a"), second = new TreeItem2("b");
		decision.addChild(first);
		decision.addChild(second);
		project.getHistory().registerMethod(null, record, first);
		Program.run(frame, new FlagAction(window, true));
		project.getHistory().mapMethod(item, null, record, CellValue.L1);
		Program.run(frame, new FlagAction(window, false));
		assertEquals(CellValue.L2, project.getHistory().getMethodAction(null, record, item));
		// A choice made after a return is taken back by the next return to the same mark.
		project.getHistory().registerMethod(null, record, second);
		Program.run(frame, new FlagAction(window, false));
		assertSame(first, project.getHistory().getEntryMap().get(new EntityKey(null, record)).lookup(decision));

		// What the project computed is computed anew.
		CandidateSolver solver = project.getRenderer();
		Program.pressPageEntry(frame, ClearAction.class);
		assertNotSame(solver, project.getRenderer());
		solver = project.getRenderer();
		Program.run(frame, new MainWindow.ResetAction(window));
		assertNotSame(solver, project.getRenderer());

		// A catalogue that the program loaded is hidden and shown.
		Catalog.getOrCreate("edit-test");
		Program.pressPageEntry(frame, DeselectAllAction.class);
		assertFalse(project.isAllowed("edit-test"));
		Program.pressPageEntry(frame, MainWindow.SelectAllAction.class);
		assertTrue(project.isAllowed("edit-test"));
		Program.press(Program.entry(frame, ToggleItemAction.class));
		assertFalse(project.isAllowed("edit-test"));

		Program.run(frame, new ViewModeAction(window));
		assertTrue(project.isReadOnly());
		Program.pressPageEntry(frame, FlipAction.class);
		assertEquals(ComponentOrientation.RIGHT_TO_LEFT, frame.getComponentOrientation());

		// The project closes; the window stays, empty, and its menu's entries have nothing to work on.
		Program.pressPageEntry(frame, MainWindow.CutAction.class);
		assertNull(MainWindow.getDocument(window));
		assertTrue(frame.isShowing() && Program.all(frame, JTree.class).isEmpty());
		Program.press(Program.entry(frame, ToggleItemAction.class));
		Program.run(frame, new FlagAction(window, false));
		Program.assertClean();
	}

}
