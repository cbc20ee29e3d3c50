package app.tree;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The report of the modules' links of a project that the program saved and opened.
class LinkReportTest {
	@TempDir
	Path dir;

	// The link editor's info button shows the links report; its menu saves it as an HTML page in the file chosen. The
	// page view offers the link editor for more than one module; the entry is run as the page view builds it.
	@Test
	void theLinkEditorShowsAndSavesTheLinksReport() throws Exception {
		File project = Program.saveProject(dir.resolve("project.prj").toFile(), null);
		JFrame frame = Program.start(project.getPath());
		MainWindow window = Program.window(frame);
		// Queued on the event thread so that the test thread can go on to wait for the window the
		// action opens.
		SwingUtilities.invokeLater(() -> new MainWindow.ZoomOutAction(window).actionPerformed(new ActionEvent(frame, 1, null)));
		// The links window is recognised as the other frame that has a menu bar.
		JFrame links = Program.await(JFrame.class, f -> f != frame && f.getJMenuBar() != null);

		Program.press(Program.entry(links, MainFrame.InfoAction.class));
		JDialog shown = Program.await(JDialog.class, d -> Program.all(d, JLabel.class).stream()
				.anyMatch(l -> l.getMouseListeners().length > 0 && l.getMouseListeners()[0] instanceof ContextMenuMouseListener2));
		JLabel report = Program.all(shown, JLabel.class).get(0);
		// A right-button press with the popup trigger flag set, which is what opens the label's
		// context menu.
		SwingUtilities.invokeAndWait(() -> report.dispatchEvent(new MouseEvent(report, MouseEvent.MOUSE_PRESSED, 0,
				InputEvent.BUTTON3_DOWN_MASK, 1, 1, 1, true, MouseEvent.BUTTON3)));
		// The popup may sit in any window, so every window is searched for one that is showing.
		JPopupMenu menu = Arrays.stream(Window.getWindows()).flatMap(w -> Program.all(w, JPopupMenu.class).stream())
				.filter(JPopupMenu::isShowing).findFirst().orElseThrow();
		Program.press(Program.entry(menu, ShowDetailsAction.class));

		File page = dir.resolve("links.html").toFile();
		Program.choose(page);
		// An empty task queued after the choice lets the event thread finish the save before the
		// file is checked.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(page.isFile());
		Program.assertClean();
	}
}
