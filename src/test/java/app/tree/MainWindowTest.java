package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

// The start and the jobs of the main window without a project, each run through the entry that the window builds.
class MainWindowTest {

	@Test
	void theStartShowsTheMainWindowWithItsMenus() throws Exception {
		JFrame frame = Program.start();
		assertTrue(frame.isShowing());
		// The main window without a project still has at least four menus.
		assertTrue(frame.getJMenuBar().getMenuCount() >= 4);
		assertTrue(Program.entry(frame, AboutAction2.class).isEnabled());
		Program.assertClean();
	}

	// Every class of the build initialises, though its string table holds empty texts.
	@Test
	void everyClassOfTheBuildInitialises() throws Exception {
		// The folder the classes were loaded from; the walk finds class files only when this is a
		// folder rather than an archive.
		Path classes = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<String> failed = new ArrayList<>();
		try (Stream<Path> files = Files.walk(classes)) {
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
				// The path under that folder becomes the class name, so app/tree/Main.class gives
				// app.tree.Main; a nested class keeps its $.
				String name = classes.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
				try {
					// true makes the static initialiser run, which is where an empty string table
					// would fail.
					Class.forName(name, true, getClass().getClassLoader());
				} catch (Throwable error) {
					failed.add(name + ": " + error);
				}
			}
		}
		// Compared with an empty list so that every class that failed is shown, not just the
		// first.
		assertEquals(List.of(), failed);
	}

	@Test
	void theEmptyListEntryEmptiesTheRecentMenu() throws Exception {
		JFrame frame = Program.start();
		AbstractButton empty = Program.entry(frame, EmptyRecentAction.class);
		// The recent menu is found from the entry: it invoked the entry's popup.
		JMenu recent = (JMenu) ((JPopupMenu) empty.getParent()).getInvoker();
		SwingUtilities.invokeAndWait(empty::doClick);
		// One component is left in the menu, and the empty entry is still found below, now
		// disabled.
		assertEquals(1, recent.getMenuComponentCount());
		assertFalse(Program.entry(frame, EmptyRecentAction.class).isEnabled());
		assertTrue(RecentFiles.getRecent().isEmpty());
		Program.assertClean();
	}

	@Test
	void aboutAndTheReleaseNotesTellTheProgramAndItsVersion() throws Exception {
		JFrame frame = Program.start();
		Program.press(Program.entry(frame, AboutAction2.class));
		JDialog about = Program.await(JDialog.class, d -> !Program.all(d, JOptionPane.class).isEmpty());
		assertEquals(JOptionPane.INFORMATION_MESSAGE, Program.all(about, JOptionPane.class).get(0).getMessageType());
		Program.dispose(about);
		Program.press(Program.entry(frame, ReleaseNotesAction.class));
		// The release notes are recognised by the program's version in their text.
		JDialog notes = Program.await(JDialog.class, d -> Program.text(d).contains(Versions.getVersion()));
		Program.dispose(notes);
		Program.assertClean();
	}

	@Test
	void supportAndFeedbackTellTheSystemThatTheProgramRunsOn() throws Exception {
		JFrame frame = Program.start();
		Program.press(Program.entry(frame, SupportAction.class));
		JDialog support = Program.await(JDialog.class, d -> Program.text(d).contains(System.getProperty("java.version")));
		Program.dispose(support);
		// The feedback entry puts the same text that SupportAction.describe gives onto the system
		// clipboard.
		SwingUtilities.invokeAndWait(Program.entry(frame, FeedbackAction.class)::doClick);
		assertEquals(SupportAction.describe(),
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		Program.assertClean();
	}

	// No manual is installed beside the program: the help entry and the help button each say so in the log console,
	// which the first message opens.
	@Test
	void theHelpEntriesReportTheMissingManualInTheLogConsole() throws Exception {
		JFrame frame = Program.start();
		Program.press(Program.entry(frame, HelpMenuAction.class));
		JFrame console = Program.await(JFrame.class, f -> Program.text(f).contains("FileNotFoundException"));
		JTabbedPane tabs = Program.all(console, JTabbedPane.class).get(0);
		// The first message opens the console at its first tab; the help button's message switches
		// it to the second.
		assertEquals(0, tabs.getSelectedIndex());
		// The help menu is the last menu of the bar, and its first item is the help button.
		JMenu help = frame.getJMenuBar().getMenu(frame.getJMenuBar().getMenuCount() - 1);
		Program.press((AbstractButton) help.getMenuComponent(0));
		assertEquals(1, tabs.getSelectedIndex());
		Program.assertClean();
	}

	// The placeholder entries do nothing and say so by being disabled; the show toggle maximises the window where the
	// screen can (Xvfb without a window manager cannot).
	@Test
	void thePlaceholdersAreOffAndTheShowToggleMaximises() throws Exception {
		JFrame frame = Program.start();
		assertFalse(Program.entry(frame, PlaceholderAction.class).isEnabled());
		// Every toggle in the menu bar is clicked; the show toggle is among them.
		for (AbstractButton toggle : Program.all(frame.getJMenuBar(), AbstractButton.class)) {
			if (toggle.getAction() instanceof MainWindow.ToggleAction) {
				SwingUtilities.invokeAndWait(toggle::doClick);
			}
		}
		// The expected state follows what the toolkit can do, as not every screen can maximise a
		// window.
		boolean can = Toolkit.getDefaultToolkit().isFrameStateSupported(JFrame.MAXIMIZED_BOTH);
		assertEquals(can ? JFrame.MAXIMIZED_BOTH : JFrame.NORMAL, frame.getExtendedState());
		Program.assertClean();
	}

	// The page view holds the entries under their groups; a disabled action, a group without entries and the
	// record of a catalogue that is not loaded are left out. A press on an entry runs its action with the entry as
	// the source, which knows its group; the entry's tool tip is its action's description.
	@Test
	void thePageViewRunsTheEntryPressed() throws Exception {
		List<ActionEvent> runs = new ArrayList<>();
		AbstractAction open = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				runs.add(event);
			}
		};
		AbstractAction disabled = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				runs.add(event);
			}
		};
		open.putValue(Action.SHORT_DESCRIPTION, "opens the project");
		disabled.setEnabled(false);
		ActionTree view = new ActionTree(null);
		view.beginSection("", "View");
		view.addItem("Open", open);
		view.addItem("Off", disabled);
		view.beginGroup("Empty");
		view.endGroup();
		view.beginGroup("Records");
		view.addRecordItem("Unknown", open, null);
		view.endGroup();
		// This last endGroup closes the section begun above.
		view.endGroup();
		JTree tree = view.createView("title");
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		// One section, and under it only Open: Off is disabled, Empty has no entries and Records
		// holds only a record whose catalogue is null.
		assertEquals(1, root.getChildCount());
		DefaultMutableTreeNode section = (DefaultMutableTreeNode) root.getChildAt(0);
		assertEquals(1, section.getChildCount());
		assertEquals("Open", section.getChildAt(0).toString());

		// The root and then the section are opened, so that Open becomes row 2.
		tree.expandRow(0);
		tree.expandRow(1);
		tree.setSize(300, 300);
		Rectangle row = tree.getRowBounds(2);
		// A press just inside Open's row.
		MouseEvent press = new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, row.x + 2, row.y + 2, 1, false);
		// Every mouse listener is called directly, which delivers the press though the tree is in
		// no window.
		for (java.awt.event.MouseListener listener : tree.getMouseListeners()) {
			listener.mousePressed(press);
		}
		assertEquals("opens the project", tree.getToolTipText(press));
		assertEquals(1, runs.size());
		// The event's source is the entry itself, which knows its group, the section View.
		TooltipItem entry = (TooltipItem) runs.get(0).getSource();
		assertEquals("Open", entry.toString());
		assertEquals("View", entry.getGroup().toString());
	}
}
