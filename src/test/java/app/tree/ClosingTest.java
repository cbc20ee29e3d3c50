package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// A main window closes back to the window beneath it, and the program ends when its last main window closes: each
// test ends with no window of the program left, as the next one needs.
class ClosingTest {
	@TempDir
	Path dir;

	// The page view's new window shows the project over the first window; closed by its close box, it gives the first
	// back, with its project.
	@Test
	void aSecondWindowClosesBackToTheFirst() throws Exception {
		JFrame frame = Program.start(Program.saveProject(dir.resolve("first.prj").toFile(), null).getPath());
		Workspace project = MainWindow.getDocument(Program.window(frame));
		Program.pressPageEntry(frame, AboutDialogHelper.class);
		// The second main window has a menu bar; the analysis windows do not.
		JFrame second = Program.await(JFrame.class, f -> f != frame && f.getJMenuBar() != null);
		// The first window hides while the second shows.
		assertFalse(frame.isShowing());
		Program.close(second);
		assertFalse(second.isDisplayable());
		assertTrue(frame.isShowing());
		// The first window gets back the same project.
		assertEquals(project, MainWindow.getDocument(Program.window(frame)));
		Program.assertClean();
		// Closed last, so the next test starts with no window open.
		Program.close(frame);
	}

	// Closing the last main window ends the program: the log console that the update check opened goes too.
	@Test
	void theLastWindowEndsTheProgram() throws Exception {
		JFrame frame = Program.start(Program.saveProject(dir.resolve("first.prj").toFile(), null).getPath());
		// The update check opens the log console as the program starts.
		Program.await(JFrame.class, f -> f == LogConsole.getFrame());
		Program.close(frame);
		assertNoWindowLeft();
	}

	// A project that cannot be opened at the start (a wrong key) is reported, and its window closes: nothing is left.
	@Test
	void aFailedOpenAtTheStartEndsTheProgram() throws Exception {
		// Saved with the key "right", so opening it asks for a key.
		File file = Program.saveProject(dir.resolve("secret.prj").toFile(), "right".toCharArray());
		// Through Main.main, since this start is meant to fail.
		Main.main(new String[] { file.getPath() });
		JDialog prompt = Program.await(JDialog.class, d -> !Program.all(d, JPasswordField.class).isEmpty());
		// Typed on the event thread.
		SwingUtilities.invokeAndWait(() -> Program.all(prompt, JPasswordField.class).get(0).setText("wrong"));
		Program.answer(prompt, JOptionPane.OK_OPTION);
		JDialog refused = Program.await(JDialog.class, d -> Program.all(d, JOptionPane.class).stream()
				.anyMatch(p -> p.getMessageType() == JOptionPane.ERROR_MESSAGE));
		Program.answer(refused, JOptionPane.OK_OPTION);
		assertNoWindowLeft();
	}

	private static void assertNoWindowLeft() throws Exception {
		// Up to 100 rounds of 50 ms (5 s) for the windows to be disposed, running the event queue
		// each round.
		for (int i = 0; i < 100 && Arrays.stream(Window.getWindows()).anyMatch(Window::isDisplayable); i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> { });
		}
		// Displayable rather than showing: a window hidden but not disposed still counts.
		assertEquals(0, Arrays.stream(Window.getWindows()).filter(Window::isDisplayable).count());
	}
}
