package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartupProfileTest {
	// The start reads the profile that the setting apptree.profile names (ProfileLoader) before the main window. Its
	// settings element is named by an empty table entry, and a document whose syntax marks are empty entries holds
	// no elements: the loader stops with its own error, shown under the profile's name, and the start ends there.
	@Test
	void theStartEndsWithTheProfilesError(@TempDir Path dir) throws Exception {
		File project = Program.saveProject(dir.resolve("base.prj").toFile(), null);
		File profile = Files.writeString(dir.resolve("profile.xml"), "<settings base=\"" + dir + "\"><data>"
				+ project + "</data></settings>").toFile();
		// Windows open before the start, so frames left by other tests are not taken for this
		// start's main window.
		List<Window> before = Arrays.asList(Window.getWindows());
		// The setting is read during Main.main and cleared in finally so that later starts run
		// without a profile.
		System.setProperty("apptree.profile", profile.getPath());
		try {
			Main.main(new String[] { project.getPath() });
			JDialog error = Program.await(JDialog.class, d -> Program.all(d, JOptionPane.class).stream()
					.anyMatch(pane -> pane.getMessageType() == JOptionPane.ERROR_MESSAGE));
			// The error dialog is titled with the profile's path.
			assertEquals(profile.getPath(), error.getTitle());
			// No new frame with a menu bar is showing: the start ended before the main window.
			assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JFrame && w.isShowing()
					&& ((JFrame) w).getJMenuBar() != null && !before.contains(w)));
			// Answering the dialog closes it.
			Program.answer(error, JOptionPane.OK_OPTION);
		} finally {
			System.clearProperty("apptree.profile");
		}
	}
}
