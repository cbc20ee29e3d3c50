package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The main window's look commands on a project that the program saved and opened. The zoom in is a page-view entry;
// the others run as their entries would: the edition check (Display.isPro) leaves the page view's tool group and the
// menu bar's toggles out of an unlicensed window, and the link editor's entry (ZoomOutAction) shows only for a
// project of more than one page.
class LookCommandsTest {
	@TempDir
	Path dir;

	@Test
	void theLookCommandsChangeTheWindow() throws Exception {
		File file = Program.saveProject(dir.resolve("look.prj").toFile(), null);
		JFrame frame = Program.start(file.getPath());
		MainWindow window = Program.window(frame);
		Workspace project = MainWindow.getDocument(window);

		int width = frame.getWidth();
		Program.pressPageEntry(frame, MainWindow.ZoomInAction.class);
		// The zoom in grows the width by a quarter: 800 becomes 1000.
		assertEquals(width * 5 / 4, frame.getWidth());
		Program.run(frame, new SizeAction(window));
		assertEquals(Flags.sizeFor(frame, 75), frame.getSize());
		settle();
		// Moved far off any screen so that the layout action has to bring the window back.
		SwingUtilities.invokeAndWait(() -> frame.setLocation(5000, 5000));
		settle();
		Program.run(frame, new MainWindow.LayoutAction(window));
		settle();
		// The whole window, not just its corner, must lie on its screen.
		assertTrue(Flags.screenOf(frame).contains(frame.getBounds()));

		choose(frame, new LanguageAction(window), "de");
		// The language choice changes the default locale of the whole JVM.
		assertEquals("de", Locale.getDefault().getLanguage());
		choose(frame, new StyleAction(window), "Nimbus");
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		// Read first, as the line action flips the setting whichever way it stood.
		boolean lines = UIManager.getBoolean("Tree.paintLines");
		Program.run(frame, new LineAction(window));
		assertEquals(!lines, UIManager.getBoolean("Tree.paintLines"));

		// true hides the menu bar and false shows it again.
		Program.run(frame, new PanelToggleAction(window, true));
		assertFalse(frame.getJMenuBar().isVisible());
		Program.run(frame, new PanelToggleAction(window, false));
		assertTrue(frame.getJMenuBar().isVisible());

		Program.run(frame, new MainWindow.ZoomOutAction(window));
		Window links = WindowStack.getActiveWindow(project);
		// The link editor takes over: it becomes the project's active window and the main window
		// is hidden until the editor closes.
		assertTrue(links != frame && links.isShowing() && !frame.isShowing());
		Program.close(links);
		assertTrue(frame.isShowing());
		Program.assertClean();
	}

	// The page view, which fills the window, takes the colour picked and the texts' size picked, laid out from the
	// other side; so does the page view that an entry builds anew (the clear entry).
	@Test
	void theLookStaysWhenThePageViewIsBuiltAnew() throws Exception {
		JFrame frame = Program.start(Program.saveProject(dir.resolve("look.prj").toFile(), null).getPath());
		MainWindow window = Program.window(frame);
		Program.pressPageEntry(frame, FlipAction.class);
		choose(frame, new FontAction(window), 20);
		// Queued, as the action waits in the colour dialog until its OK button is pressed below.
		SwingUtilities.invokeLater(() -> new ColorAction(window).actionPerformed(new ActionEvent(frame, 1, null)));
		JDialog colors = Program.await(JDialog.class, d -> !Program.all(d, JColorChooser.class).isEmpty());
		SwingUtilities.invokeAndWait(() -> {
			Program.all(colors, JColorChooser.class).get(0).setColor(Color.ORANGE);
			// The OK button is found by the look and feel's own text, which follows the language
			// in force.
			Program.all(colors, JButton.class).stream().filter(b -> b.getText().equals(UIManager.getString("ColorChooser.okText")))
					.findFirst().orElseThrow().doClick();
		});
		// Lets the action finish applying the colour after the dialog closes.
		SwingUtilities.invokeAndWait(() -> { });
		// Checked twice: once as built, and once after the clear entry has built the page view
		// anew.
		for (int built = 0; built < 2; built++) {
			JScrollPane view = Program.all(frame.getContentPane(), JScrollPane.class).get(0);
			Component tree = view.getViewport().getView();
			assertEquals(List.of(Color.ORANGE, Color.ORANGE), List.of(view.getBackground(), tree.getBackground()));
			assertEquals(20, tree.getFont().getSize());
			assertFalse(tree.getComponentOrientation().isLeftToRight());
			Program.pressPageEntry(frame, ClearAction.class);
		}
		Program.assertClean();
	}

	// Lets the display report the window's last move before the next.
	private static void settle() throws Exception {
		// A fixed pause gives the window system time to report the move; the empty task then runs
		// after the events it queued.
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> { });
	}

	// Runs the action and picks the choice in the list that it offers.
	private static void choose(JFrame frame, Action action, Object choice) throws Exception {
		// Queued rather than waited for: the action stays in its modal choice dialog until the
		// pane below gets a value.
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, null)));
		JDialog dialog = Program.await(JDialog.class, d -> !Program.all(d, JOptionPane.class).isEmpty());
		SwingUtilities.invokeAndWait(() -> {
			JOptionPane pane = Program.all(dialog, JOptionPane.class).get(0);
			// Setting the value closes the dialog; the input value is set first so the action
			// reads the choice.
			pane.setInputValue(choice);
			pane.setValue(JOptionPane.OK_OPTION);
		});
		// Lets the action finish its work after the dialog has closed.
		SwingUtilities.invokeAndWait(() -> { });
	}
}
