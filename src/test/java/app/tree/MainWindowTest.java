package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

// The main window cannot be built to the end yet (PreferenceStore's empty table stops the recent list), and the
// phase list (SelectionFrame) neither (its empty table gives no layout places), so beside the start this holds the
// rule beneath the main window's launches: the page view runs the entry pressed.
class MainWindowTest {

	// The start builds the main window on the event thread, up to the recent list, where PreferenceStore's
	// initialiser stops it: the window is made but not shown.
	@Test
	void theStartBuildsTheMainWindowUpToTheRecentList() throws Exception {
		List<Frame> before = Arrays.asList(Frame.getFrames());
		AtomicReference<Throwable> stop = new AtomicReference<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> stop.set(error));
		try {
			Main.main(new String[0]);
			SwingUtilities.invokeAndWait(() -> { });
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertNotNull(stop.get());
		StringWriter trace = new StringWriter();
		stop.get().printStackTrace(new PrintWriter(trace));
		assertTrue(trace.toString().contains("RecentFiles.getRecent"), trace.toString());
		assertTrue(trace.toString().contains("MainWindow.buildWindow"), trace.toString());
		List<Frame> made = new ArrayList<>(Arrays.asList(Frame.getFrames()));
		made.removeAll(before);
		assertTrue(made.stream().anyMatch(frame -> frame instanceof JFrame && ((JFrame) frame).getJMenuBar() != null
				&& !frame.isVisible()));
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
		view.endGroup();
		JTree tree = view.createView("title");
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		assertEquals(1, root.getChildCount());
		DefaultMutableTreeNode section = (DefaultMutableTreeNode) root.getChildAt(0);
		assertEquals(1, section.getChildCount());
		assertEquals("Open", section.getChildAt(0).toString());

		tree.expandRow(0);
		tree.expandRow(1);
		tree.setSize(300, 300);
		Rectangle row = tree.getRowBounds(2);
		MouseEvent press = new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, row.x + 2, row.y + 2, 1, false);
		for (java.awt.event.MouseListener listener : tree.getMouseListeners()) {
			listener.mousePressed(press);
		}
		assertEquals("opens the project", tree.getToolTipText(press));
		assertEquals(1, runs.size());
		TooltipItem entry = (TooltipItem) runs.get(0).getSource();
		assertEquals("Open", entry.toString());
		assertEquals("View", entry.getGroup().toString());
	}
}
