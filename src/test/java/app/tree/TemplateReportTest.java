package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The template report of a project that the program saved and opened.
class TemplateReportTest {
	@TempDir
	Path dir;

	// A record entry of the page view (built behind the licence check, as MainWindow.addToolItems builds it) writes
	// the report of its template into the file chosen: the template's own text, and no command, since the mark that
	// opens a command in a template is an empty text. The log console names the file written.
	@Test
	void aRecordEntryWritesTheReportOfItsTemplate() throws Exception {
		File project = Program.saveProject(dir.resolve("project.prj").toFile(), null);
		JFrame frame = Program.start(project.getPath());
		Workspace document = MainWindow.getDocument(Program.window(frame));
		// The template holds an RTF control word, a group and an escape, all of which must come
		// through unchanged.
		File template = Files.writeString(dir.resolve("plan.rtf"), "{\\rtf1 Plan {\\b one}\\'e9\\par}").toFile();
		FileRecordAction entry = new FileRecordAction(frame, document, new FileRecord(0, template, "plan", null));

		// The action waits for a file choice, so it runs later on the event thread while the test
		// goes on to make that choice.
		SwingUtilities.invokeLater(() -> entry.actionPerformed(new ActionEvent(entry, 1, null)));
		File report = dir.resolve("plan.out").toFile();
		Program.choose(report);
		// The log console names the report once it is written; only then is the file read.
		Program.await(JFrame.class, f -> Program.text(f).contains(report.getName()));

		assertEquals(Files.readString(template.toPath()), Files.readString(report.toPath()));
		Program.assertClean();
	}
}
