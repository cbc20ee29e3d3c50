package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Year;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The main window's file, print and other commands on a project that the program saved and opened. Unlicensed, the
// edition check (Display.isPro) leaves most of them out of the window's menus and page view: those are run as the
// window builds them, behind that check.
class MainWindowCommandsTest {
	@TempDir
	Path dir;

	// The save entry writes the project to a file chosen, and the window then shows that file; the page view's save
	// stops at the licence check. Behind the edition check: the settings go to a file (its line formats are empty
	// texts here, so it holds the date only) and are read into another project; a group of pages that the user names
	// stops at the licence check (Context2.insertGroup). The page view's close entry closes the window.
	@Test
	void theFileCommandsSaveTheProjectElsewhereAndCloseIt() throws Exception {
		JFrame frame = Program.start(Program.saveProject(dir.resolve("first.prj").toFile(), null).getPath());
		MainWindow window = Program.window(frame);
		Workspace project = MainWindow.getDocument(window);
		File second = dir.resolve("second.prj").toFile();
		Program.press(Program.entry(frame, SaveDocumentAction.class));
		Program.choose(second);
		// The save asks for a password; OK goes on with the field left empty.
		Program.answer(Program.await(JDialog.class, d -> !Program.all(d, JPasswordField.class).isEmpty()), JOptionPane.OK_OPTION);
		// The save is done once a label in the window shows the new file's name.
		Program.await(JFrame.class, f -> f == frame && Program.all(f, JLabel.class).stream()
				.anyMatch(l -> second.getName().equals(l.getText())));
		assertEquals(second.getCanonicalPath(), project.getCurrentSource().toString());
		Program.pressPageEntry(frame, MainWindow.SaveAction.class);

		File settings = dir.resolve("settings.txt").toFile();
		// The export is given the project before it runs; transfer sets it.
		Program.run(frame, transfer(SettingsTransfer.newExportAction(frame), project));
		Program.choose(settings);
		Program.await(JFrame.class, f -> f == frame && settings.isFile());
		// The year is the part of the date that can be looked for without knowing its format.
		assertTrue(Files.readString(settings.toPath()).contains(Year.now().toString()));
		// A second window, on the project saved above, reads the settings back.
		JFrame other = Program.start(second.getPath());
		Program.run(other, transfer(SettingsTransfer.newImportAction(other), MainWindow.getDocument(Program.window(other))));
		Program.choose(settings);

		Program.run(frame, new BookmarkAction(window));
		input("Threats");
		// The project is marked as changed, yet no group is added.
		Program.await(JFrame.class, f -> f == frame && project.isDirty());
		assertEquals(List.of(), project.getPages().getGroups());
		Program.assertClean();

		Program.pressPageEntry(frame, MainWindow.CloseAction.class);
		// Closing disposes the frame, not only hides it.
		assertFalse(frame.isDisplayable());
		Program.assertClean();
	}

	// The page view's print entry opens the project's settings window. Behind the edition check: the printer job
	// finds no printer here and says so; the preview reports that the project has no modules, then shows its window;
	// the pages (a new project has none) are written to a file.
	@Test
	void printAndPreviewShowTheProjectAndWriteItsPages() throws Exception {
		JFrame frame = Program.start(Program.saveProject(dir.resolve("first.prj").toFile(), null).getPath());
		MainWindow window = Program.window(frame);
		Workspace project = MainWindow.getDocument(window);
		Program.pressPageEntry(frame, PrintAction2.class);
		// The settings window is the other frame that holds a table.
		JFrame settings = Program.await(JFrame.class, f -> f != frame && !Program.all(f, JTable.class).isEmpty());
		assertEquals(settings, WindowStack.getActiveWindow(project));

		Program.run(frame, new PrintDocumentAction(window));
		// With no printer the print job shows an information message, answered OK.
		Program.answer(Program.await(JDialog.class, d -> Program.all(d, JOptionPane.class).stream()
				.anyMatch(p -> p.getMessageType() == JOptionPane.INFORMATION_MESSAGE)), JOptionPane.OK_OPTION);

		Program.run(frame, new PrintPreviewAction(window));
		// The preview first reports the missing modules as an error; its window then becomes the
		// project's active window, apart from the settings window.
		Program.answer(Program.await(JDialog.class, d -> Program.all(d, JOptionPane.class).stream()
				.anyMatch(p -> p.getMessageType() == JOptionPane.ERROR_MESSAGE)), JOptionPane.OK_OPTION);
		JFrame preview = Program.await(JFrame.class, f -> f != settings && f == WindowStack.getActiveWindow(project));

		File pages = dir.resolve("pages.txt").toFile();
		Program.run(frame, new ExportPreviewAction(window));
		Program.choose(pages);
		Program.await(JFrame.class, f -> f == preview && pages.isFile());
		Program.assertClean();
	}

	// Behind the edition check: another project is merged into this one, which then has changes; the project is
	// renamed and tells its name; the database export hands on to the connection dialog, which is closed.
	@Test
	void theOtherCommandsMergeRenameAndExportTheProject() throws Exception {
		File other = Program.saveProject(dir.resolve("other.prj").toFile(), null);
		JFrame frame = Program.start(Program.saveProject(dir.resolve("first.prj").toFile(), null).getPath());
		MainWindow window = Program.window(frame);
		Workspace project = MainWindow.getDocument(window);
		Program.run(frame, new MainWindow.ImportAction(window));
		Program.choose(other);
		// Confirms the merge before its wizard starts.
		Program.answer(Program.await(JDialog.class, d -> !Program.all(d, JOptionPane.class).isEmpty()), JOptionPane.OK_OPTION);
		// The merge wizard shows two pages, each a modal dialog with no option pane, each closed
		// by its OK button.
		for (int page = 0; page < 2; page++) {
			JDialog wizard = Program.await(JDialog.class, d -> d.isModal() && Program.all(d, JOptionPane.class).isEmpty());
			SwingUtilities.invokeAndWait(Program.all(wizard, JButton.class).stream()
					.filter(b -> UIManager.getString("OptionPane.okButtonText").equals(b.getText())).findFirst().orElseThrow()::doClick);
		}
		Program.await(JFrame.class, f -> f == frame && project.isDirty());

		Program.run(frame, new MainWindow.SettingsAction(window));
		input("Renamed");
		Program.await(JFrame.class, f -> f == frame && "Renamed".equals(project.getName2()));
		Program.run(frame, new MainWindow.HelpAction(window));
		// The help action shows a dialog titled with the project's new name.
		Program.dispose(Program.await(JDialog.class, d -> "Renamed".equals(d.getTitle())));

		Program.run(frame, new ExportAllAction(window));
		ConnectionDialog connection = Program.await(ConnectionDialog.class, d -> true);
		// Checked while the connection dialog is still open, as closing it makes the export report
		// a fault.
		Program.assertClean();
		// Cancelled, the export reports a fault (DatabaseExporter's own path, which the database export's job tests).
		Program.dispose(connection);
		Program.answer(Program.await(JDialog.class, d -> !Program.all(d, JOptionPane.class).isEmpty()), JOptionPane.OK_OPTION);
	}

	private static TransferAction transfer(TransferAction action, Workspace project) {
		action.setWorkspace(project);
		return action;
	}


	private static void input(String text) throws Exception {
		// The input dialog is the one whose option pane asks for text.
		JDialog dialog = Program.await(JDialog.class, d -> Program.all(d, JOptionPane.class).stream()
				.anyMatch(JOptionPane::getWantsInput));
		SwingUtilities.invokeAndWait(() -> Program.all(dialog, JOptionPane.class).get(0).setInputValue(text));
		Program.answer(dialog, JOptionPane.OK_OPTION);
	}
}
