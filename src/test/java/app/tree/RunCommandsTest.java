package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Cursor;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The main window's run commands on a project that the program saved and opened, each chosen through its page-view
// entry.
class RunCommandsTest {
	@TempDir
	Path dir;

	// The pages' editor opens on the project in the window's place and gives it back when it closes; the start
	// computes the project as the window's task (the window waits until it ends), and the stop ends the computing.
	@Test
	void theRunCommandsWorkOnTheOpenedProject() throws Exception {
		File file = Program.saveProject(dir.resolve("run.prj").toFile(), null);
		JFrame frame = Program.start(file.getPath());
		Workspace project = MainWindow.getDocument(Program.window(frame));

		Program.pressPageEntry(frame, MainWindow.RefreshAction.class);
		// The editor is the project's active window, and it replaces the main window on screen
		// while it is open.
		Window editor = WindowStack.getActiveWindow(project);
		assertTrue(editor != frame && editor.isShowing() && !frame.isShowing());
		Program.close(editor);
		assertTrue(frame.isShowing());

		Program.pressPageEntry(frame, StartAction.class);
		// Up to 100 waits of 50 ms, five seconds in all, for the cursor to come back to default,
		// which marks the end of the task.
		for (int i = 0; i < 100 && frame.getCursor().getType() != Cursor.DEFAULT_CURSOR; i++) {
			Thread.sleep(50);
		}
		assertEquals(Cursor.DEFAULT_CURSOR, frame.getCursor().getType());
		// The stop comes after the task has ended, and the run must leave nothing behind for
		// assertClean.
		Program.pressPageEntry(frame, StopAction.class);
		Program.assertClean();
	}
}
