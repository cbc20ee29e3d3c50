package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The windows that the main window's page view opens on a project that the program saved and opened: each shows the
// project, and closes again, giving the main window back. Unlicensed, the project is read-only, so their edits are shut.
class PageViewWindowsTest {
	/**
	 * A fresh directory per test keeps each test's saved project apart.
	 */
	@TempDir
	Path dir;

	private JFrame frame;
	private Workspace project;

	/**
	 * Every test starts its own program on a newly saved project, so no window state carries over
	 * between tests.
	 */
	private void open() throws Exception {
		frame = Program.start(Program.saveProject(dir.resolve("project.prj").toFile(), null).getPath());
		project = MainWindow.getDocument(Program.window(frame));
	}

	// The results report has a tab for the project without a record and one for each of its records; each shows the
	// project's value, over every dimension (the value cells name none).
	@Test
	void theReportShowsATabForEachRecordOfTheProject() throws Exception {
		open();
		Program.pressPageEntry(frame, ReportDialogLaunchAction.class);
		JDialog report = Program.await(JDialog.class, d -> !Program.all(d, ResultTablePanel.class).isEmpty());
		JTabbedPane tabs = Program.all(report, JTabbedPane.class).get(0);
		// There is one tab for the project without a record, plus one tab per buffer.
		assertEquals(1 + project.getBuffers().getItems().size(), tabs.getTabCount());
		for (JTable table : Program.all(report, JTable.class)) {
			// Column 4 holds the value in the first row of every tab's table.
			assertTrue(table.getValueAt(0, 4) instanceof Quantity);
		}
		Program.close(report);
		assertFalse(report.isDisplayable());
		Program.assertClean();
	}

	// The window that gives modules groups of the catalogue shows the project's pages; read-only, it takes none. Its
	// title names the project and the entry: a project read from a file has no name, which adds no text.
	@Test
	void theGroupsWindowShowsThePagesOfTheProject() throws Exception {
		open();
		Program.pressPageEntry(frame, TreeSplitLaunchAction.class);
		JFrame groups = Program.await(JFrame.class, f -> has(f, ExportDialog2.CancelAction.class));
		// A project read from a file has no name, so a title built from it must not read "null".
		assertFalse(groups.getTitle().contains("null"), groups.getTitle());
		// assertSame checks that the window shows the project's own pages object, not a copy.
		assertSame(project.getPages(), root(groups));
		// While the project is read-only, the window's OK entry stays shut.
		assertFalse(Program.entry(groups, OkAction.class).isEnabled());
		Program.press(Program.entry(groups, ExportDialog2.CancelAction.class));
		assertGone(groups);
	}

	// The window that gives modules entries of the catalogue shows the project's pages; read-only, it has no edits.
	@Test
	void theCatalogueWindowShowsThePagesOfTheProject() throws Exception {
		open();
		Program.pressPageEntry(frame, FilterDialogLaunchAction.class);
		JFrame catalogue = Program.await(JFrame.class, f -> has(f, MainFrame4.SearchAction.class));
		assertSame(project.getPages(), root(catalogue));
		assertFalse(has(catalogue, MainFrame4.UndoAction.class));
		Program.press(Program.entry(catalogue, MainFrame4.ExitAction.class));
		assertGone(catalogue);
	}

	// The catalogue window's help shows the topic of the tree item chosen in its right tree. No catalogue loads here,
	// so the tree is given a catalogue's tree item (TreeItem2); no help file is installed beside the program.
	@Test
	void theCatalogueWindowsHelpShowsTheTopicOfTheChosenItem() throws Exception {
		open();
		Program.pressPageEntry(frame, FilterDialogLaunchAction.class);
		JFrame catalogue = Program.await(JFrame.class, f -> has(f, MainFrame4.SearchAction.class));
		// The second tree is the right tree, where items are chosen.
		JTree entries = Program.all(catalogue, JTree.class).get(1);
		// The model is changed and the selection set on the event thread, since both fire tree
		// events.
		SwingUtilities.invokeAndWait(() -> {
			DefaultMutableTreeNode item = new DefaultMutableTreeNode(new TreeItem2("topic"));
			((DefaultTreeModel) entries.getModel()).insertNodeInto(item, (DefaultMutableTreeNode) entries.getModel().getRoot(), 0);
			entries.setSelectionPath(new TreePath(item.getPath()));
		});
		Program.press(Program.entry(catalogue, MainFrame4.HelpAction.class));
		// The help shows in a dialog holding an editor pane, which is disposed once it appears.
		Program.dispose(Program.await(JDialog.class, d -> !Program.all(d, JEditorPane.class).isEmpty()));
		Program.press(Program.entry(catalogue, MainFrame4.ExitAction.class));
		assertGone(catalogue);
	}

	// The editor of the pages shows the project's pages; read-only, its menu offers no new pages.
	@Test
	void thePageEditorShowsThePagesOfTheProject() throws Exception {
		open();
		Program.pressPageEntry(frame, MainWindow.RefreshAction.class);
		JFrame pages = Program.await(JFrame.class, f -> has(f, TreeViewFrame.HelpToolbarAction.class));
		assertSame(project.getPages(), root(pages));
		assertFalse(has(pages, NewFolderAction.class));
		Program.press(Program.entry(pages, TreeViewFrame.HelpToolbarAction.class));
		assertGone(pages);
	}

	// The editor of the catalogue's rules stands on the project's windows; no catalogue is loaded, so it lists no rule.
	@Test
	void theRuleEditorOpensOnTheProjectAndClosesOnAccept() throws Exception {
		open();
		Program.pressPageEntry(frame, MainWindow.EditAction.class);
		JFrame rules = Program.await(JFrame.class, f -> has(f, AcceptAction.class));
		// While it is open, the rule editor is the project's active window.
		assertSame(rules, WindowStack.getActiveWindow(project));
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) Program.all(rules, JTree.class).get(0).getModel().getRoot();
		// With no catalogue loaded, the root's children are exactly the catalogue's top-level
		// entries.
		assertEquals(ThreatCatalog.getTopLevelEntries().size(), root.getChildCount());
		Program.press(Program.entry(rules, AcceptAction.class));
		assertGone(rules);
	}

	// The settings show the project's label and choice; read-only, they cannot be edited.
	@Test
	void theSettingsShowTheProjectsLabelAndChoice() throws Exception {
		open();
		Program.pressPageEntry(frame, PrintAction2.class);
		JFrame settings = Program.await(JFrame.class, f -> has(f, SettingsDialog.SaveAction.class));
		assertEquals(project.getLabel(), Program.all(settings, JTextField.class).get(1).getText());
		assertEquals(project.getPreferencesEditor().getChoiceIndex(), Program.all(settings, JComboBox.class).get(0).getSelectedIndex());
		// The first text field is the one shut for editing while read-only.
		assertFalse(Program.all(settings, JTextField.class).get(0).isEditable());
		Program.close(settings);
		assertGone(settings);
	}

	// The page view offers the link editor only for a project of more than one module, which a saved project cannot
	// hold (its names are empty texts); the window's own entry opens it on the project, with its graph, chart and
	// diagram dialogs.
	@Test
	void theLinkEditorShowsTheProjectWithItsGraphsAndDiagrams() throws Exception {
		open();
		// The page view does not offer this entry, so pressPageEntry fails, and the action is run
		// from the main window's field instead.
		assertThrows(AssertionError.class, () -> Program.pressPageEntry(frame, MainWindow.ZoomOutAction.class));
		run("zoomOutAction");
		JFrame links = Program.await(JFrame.class, f -> has(f, ShowGraphAction.class));
		JTree tree = Program.all(links, ExpandableTree.class).get(0);
		// The project is the root of the link editor's tree.
		assertEquals(new TreePath(tree.getModel().getRoot()), ((CachedTreeModel) tree.getModel()).getPath(project));
		for (Class<? extends Action> show : List.of(ShowGraphAction.class, ShowChartAction.class, ShowSpareGraphAction.class,
				ShowDiagramAction.class)) {
			Program.press(Program.entry(links, show));
			// Each show action opens a dialog owned by the link editor. That dialog is disposed
			// before the next action runs.
			Program.dispose(Program.await(JDialog.class, d -> d.getOwner() == links));
		}
		Program.press(Program.entry(links, MainFrame.CloseAction.class));
		assertGone(links);
	}

	// The table of the project's values is an entry of the licensed page view; opened behind that check, it first says
	// that the project has no module to show, then shows the project in its first row.
	@Test
	void theValueTableShowsTheProject() throws Exception {
		open();
		// The unlicensed page view has no such entry.
		assertThrows(AssertionError.class, () -> Program.pressPageEntry(frame, PrintPreviewAction.class));
		run("previewAction");
		// The first message says there is no module to show, and answering it opens the table.
		Program.answer(Program.await(JDialog.class, d -> !Program.all(d, JOptionPane.class).isEmpty()), JOptionPane.OK_OPTION);
		JFrame values = Program.await(JFrame.class, f -> has(f, TreeTableWindow.HelpAction.class));
		TreeReportModel table = (TreeReportModel) Program.all(values, JTable.class).get(0).getModel();
		// The table's first row stands for the project itself.
		assertSame(project, table.getRowNode(0).getUserObject());
		Program.close(values);
		assertGone(values);
	}

	/** Runs the main window's action that the field holds, as its entry would. */
	private void run(String field) throws Exception {
		// The action is held in a private field of the main window, so it is read by reflection.
		java.lang.reflect.Field held = MainWindow.class.getDeclaredField(field);
		held.setAccessible(true);
		Action action = (Action) held.get(Program.window(frame));
		// invokeLater is used because the action may show a modal dialog, which would hold the
		// test thread.
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, field)));
	}

	private static boolean has(Window window, Class<? extends Action> type) {
		// Buttons are matched by the type of their action, since their labels are empty.
		return Program.all(window, AbstractButton.class).stream().anyMatch(b -> type.isInstance(b.getAction()));
	}

	/** The object that the first tree of the window shows at its root. */
	private static Object root(Window window) {
		JTree tree = Program.all(window, JTree.class).get(0);
		return ((DefaultMutableTreeNode) tree.getModel().getRoot()).getUserObject();
	}

	/** The window is closed, the main window shows again, and nothing went wrong. */
	private void assertGone(Window window) throws Exception {
		// The empty task runs after the events that the closing posted.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(window.isShowing());
		assertTrue(frame.isShowing());
		Program.assertClean();
	}
}
