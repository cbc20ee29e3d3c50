package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// A project that the program saved, opened from the start and from the main window's entries.
class ProjectTest {
	@TempDir
	Path dir;

	// The window shows the project: its file in the label and tool tip, its page view, and it stands first in the
	// project's windows. Unlicensed, the project is read-only: its edits stop at the licence check. The file stays in
	// target/ for a start by hand (README).
	@Test
	void theStartOpensAProjectThatTheProgramSaved() throws Exception {
		// Saved under target/ rather than the temporary folder so that the file outlives the test.
		File file = Program.saveProject(Path.of("target", "example.prj").toAbsolutePath().toFile(), null);
		JFrame frame = Program.start(file.getPath());
		// The label shows the file name alone; its tool tip below holds the full path.
		JLabel label = Program.all(frame, JLabel.class).stream().filter(l -> file.getName().equals(l.getText()))
				.findFirst().orElseThrow();
		assertEquals(file.toString(), label.getToolTipText());
		// More than one row means the tree shows content below its root.
		assertTrue(Program.all(frame, JTree.class).get(0).getRowCount() > 1);
		Workspace project = MainWindow.getDocument(Program.window(frame));
		assertEquals(frame, WindowStack.getActiveWindow(project));
		// Without a licence the project is not active, which keeps it read-only.
		assertFalse(Workspace.isActive(project));
		Program.assertClean();
	}

	// Saved again, the opened project writes the document that it was read from, and that opens again.
	@Test
	void aSavedProjectOpensAgainAsItWas() throws Exception {
		File first = Program.saveProject(dir.resolve("first.prj").toFile(), null);
		Workspace project = MainWindow.getDocument(Program.window(Program.start(first.getPath())));
		File second = Program.save(project, dir.resolve("second.prj").toFile(), null);
		// Both files are read through KeyFile with no key, so the plain documents are compared.
		assertEquals(content(first, null), content(second, null));
		Program.start(second.getPath());
		Program.assertClean();
	}

	// An item's comment, kept for no group, is saved with the project. Its dialog is opened as it opens for a project
	// that takes changes (the licence check shuts it here).
	@Test
	void anItemsCommentIsSavedWithTheProject() throws Exception {
		File first = Program.saveProject(dir.resolve("first.prj").toFile(), null);
		Workspace project = MainWindow.getDocument(Program.window(Program.start(first.getPath())));
		// The item comes from its own catalogue entry, apart from anything in the project.
		ConfigNode item = new ConfigNode(Catalog.getOrCreate("commented"), "A", NodeKind.Control);
		// invokeLater, because the comment dialog must be found and answered from the test thread.
		SwingUtilities.invokeLater(() -> project.getZones().openCommentDialog(project, item, CommentType.ITEM, null,
				null, true, changed -> { }, null));
		JDialog dialog = Program.await(JDialog.class, d -> !Program.all(d, JTextArea.class).isEmpty());
		// invokeAndWait so that the text is in place before OK is pressed.
		SwingUtilities.invokeAndWait(() -> Program.all(dialog, JTextArea.class).get(0).setText("checked"));
		Program.answer(dialog, JOptionPane.OK_OPTION);
		File second = Program.save(project, dir.resolve("second.prj").toFile(), null);
		assertTrue(content(second, null).contains("checked"));
		Program.assertClean();
	}

	// An encrypted project is not plain; the start asks for its key, and a wrong key is refused with a message.
	@Test
	void anEncryptedProjectOpensWithItsKeyOnly() throws Exception {
		File file = Program.saveProject(dir.resolve("secret.prj").toFile(), "right".toCharArray());
		// ISO-8859-1 maps every byte to a character, so any file can be searched; the version text
		// must not be visible without the key.
		assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains(Versions.getVersion()));
		assertTrue(content(file, "right").contains(Versions.getVersion()));

		// Main.main starts as a real launch does, so the key prompt is shown before any window.
		Main.main(new String[] { file.getPath() });
		JDialog prompt = Program.await(JDialog.class, d -> !Program.all(d, JPasswordField.class).isEmpty());
		SwingUtilities.invokeAndWait(() -> Program.all(prompt, JPasswordField.class).get(0).setText("right"));
		Program.answer(prompt, JOptionPane.OK_OPTION);
		// A menu bar and a label naming the file tell the main window apart from the prompt.
		JFrame frame = Program.await(JFrame.class, f -> f.getJMenuBar() != null
				&& Program.all(f, JLabel.class).stream().anyMatch(l -> file.getName().equals(l.getText())));
		Program.assertClean();

		Main.main(new String[] { file.getPath() });
		// The first prompt can still be found, so the wait has to skip it.
		JDialog again = Program.await(JDialog.class, d -> d != prompt && !Program.all(d, JPasswordField.class).isEmpty());
		SwingUtilities.invokeAndWait(() -> Program.all(again, JPasswordField.class).get(0).setText("wrong"));
		Program.answer(again, JOptionPane.OK_OPTION);
		JDialog refused = Program.await(JDialog.class, d -> Program.all(d, JOptionPane.class).stream()
				.anyMatch(p -> p.getMessageType() == JOptionPane.ERROR_MESSAGE));
		Program.answer(refused, JOptionPane.OK_OPTION);
		// A refused key leaves the window that the right key opened still showing.
		assertTrue(frame.isShowing());
	}

	// The projects that were opened are listed at the next start, each apart; its entry opens it in a second window
	// while one project shows, and a recent folder lets the user choose a project in it.
	@Test
	void theRecentMenuOpensTheProjectsOpenedBefore() throws Exception {
		File one = Program.saveProject(dir.resolve("one.prj").toFile(), null);
		File two = Program.saveProject(dir.resolve("two.prj").toFile(), null);
		Program.start(one.getPath());
		Program.start(two.getPath());
		// The cached entries are cleared so that the start below reads the recent list as a new
		// run would.
		java.lang.reflect.Field loaded = RecentFiles.class.getDeclaredField("entries");
		loaded.setAccessible(true);
		loaded.set(null, null);

		JFrame frame = Program.start();
		List<AbstractButton> recent = Program.all(frame.getJMenuBar(), AbstractButton.class);
		// Only entries whose action is RecentItemAction are recent projects; the rest of the menu
		// is dropped.
		recent.removeIf(entry -> !(entry.getAction() instanceof RecentItemAction));
		List<String> listed = recent.stream().map(AbstractButton::getText).toList();
		// The most recent comes first: two was opened after one.
		assertEquals(List.of(two.getPath(), one.getPath()), listed.subList(0, 2));
		// The projects' folder is listed as an entry of its own.
		assertTrue(listed.contains(dir.toString()));

		// With no project showing, the entry opens into the same frame.
		Program.press(recent.get(1));
		Program.await(JFrame.class, f -> f == frame && Program.all(f, JLabel.class).stream()
				.anyMatch(l -> one.getName().equals(l.getText())));
		// With a project showing, the next one opens in a new window.
		Program.press(recent.get(0));
		JFrame second = Program.await(JFrame.class, f -> Program.all(f, JLabel.class).stream()
				.anyMatch(l -> two.getName().equals(l.getText())) && f.isShowing());
		assertNotSame(frame, second);

		// The folder entry asks for a file within that folder; choose answers the chooser with
		// one.
		Program.press(recent.get(listed.indexOf(dir.toString())));
		Program.choose(one);
		JFrame third = Program.await(JFrame.class, f -> f != frame && Program.all(f, JLabel.class).stream()
				.anyMatch(l -> one.getName().equals(l.getText())));
		assertNotEquals(second, third);
		Program.assertClean();
	}

	/**
	 * A null key reads the file as plain; with a key the content is decrypted first.
	 */
	private static String content(File file, String key) throws Exception {
		KeyFile reader = new KeyFile(file, key == null ? null : key.toCharArray(), 0);
		return new String(reader.openInput(null).readAllBytes(), StandardCharsets.UTF_8);
	}
}
