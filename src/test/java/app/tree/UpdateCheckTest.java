package app.tree;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateCheckTest {
	// After the main window, the start runs the update check: it logs the request that it would send (its keys are
	// empty table entries, so only the version shows) and, as no server address names a server, an answer of no
	// fields; the program goes on.
	@Test
	void theStartChecksForAnUpdateAndGoesOnWithoutAnswer(@TempDir Path dir) throws Exception {
		JFrame frame = Program.start(Program.saveProject(dir.resolve("base.prj").toFile(), null).getPath());
		// The request shows only the version, in double quotes.
		String request = '"' + Versions.getVersion() + '"';
		// Any frame other than the main window whose text holds the request is the log console.
		JFrame console = Program.await(JFrame.class, f -> f != frame && Program.text(f).contains(request));
		// The request is followed by "0", the answer of no fields.
		assertTrue(Program.text(console).contains(request + "\n0\n"));
		assertTrue(frame.isShowing());
		Program.assertClean();
	}
}
