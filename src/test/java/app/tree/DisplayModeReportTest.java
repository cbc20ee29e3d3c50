package app.tree;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The report entries of the page view (DisplayModeAction), which the Pro edition's tool items build, run here as those
// entries would, on a project with modules (without any, the report ends before it asks: AnalysisWindowsTest).
class DisplayModeReportTest {
	@TempDir
	Path dir;

	// No catalogue loads (its files name their elements by empty texts), so the program is given one as its loader
	// gives it: three items of the standard that the project enforces, each with its strength in the last phase.
	// The entry "below a level" asks its questions (the level taken here is L5) and writes a row for each item: its
	// name, its level (the gap between L5 and its strength, in hundredths) and its strength in each phase, the rows
	// sorted by level. The tables' texts are empty, so these texts are all that the page shows of them.
	@Test
	void theReportBelowALevelWritesTheCataloguesItemsSortedByTheirLevels() throws Exception {
		JFrame main = Program.startWithModules(dir.resolve("modules.prj").toFile());
		Workspace project = MainWindow.getDocument(Program.window(main));
		List<Record> phases = project.getBuffers().getItems();
		// Strengths and names pair by index: low is L4, high is L0, mid is L2.
		List<CellValue> strengths = List.of(CellValue.L4, CellValue.L0, CellValue.L2);
		List<String> names = List.of("low", "high", "mid");
		for (int i = 0; i < names.size(); i++) {
			TreeItem2 item = Program.catalogueItem(names.get(i), null);
			// The strength is mapped in the last phase, which the report reads.
			project.getHistory().mapMethod(item, project.getDocuments().getRoot(), phases.get(phases.size() - 1), strengths.get(i));
		}

		Program.run(main, new DisplayModeAction(Program.window(main), DisplayMode.BELOW_LX));
		JDialog questions = Program.await(JDialog.class, d -> !Program.all(d, ParameterPanel.class).isEmpty());
		JComboBox<?> level = Program.all(questions, JComboBox.class).stream()
				.filter(box -> box.getSelectedItem() instanceof LevelEntry).findFirst().get();
		SwingUtilities.invokeAndWait(() -> level.setSelectedIndex(6)); // any level, L0 ... L5
		Program.answer(questions, JOptionPane.OK_OPTION);
		File report = dir.resolve("report.html").toFile();
		Program.choose(report);
		// An empty task queued on the event thread returns only after the pending events have run,
		// so the report is written before it is read.
		SwingUtilities.invokeAndWait(() -> { });

		// Whitespace is collapsed so that the pattern can match across the page's lines.
		String text = Files.readString(report.toPath()).replaceAll("\\s+", " ");
		// With L5 taken, L4 gives 5, L2 gives 50 and L0 gives 100, so the rows come in ascending
		// order: low, mid, high.
		assertTrue(text.matches(".* low 5 .* L4 .* mid 50 .* L2 .* high 100 .* L0 .*"), text);
		Program.assertClean();
	}
}
