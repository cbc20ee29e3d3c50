package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The analysis windows that the main window's page view opens, each on a project that the program saved and opened:
// the window shows the project's parts (a new project holds the root of its module tree, its records, its pages and
// documents; a saved project keeps no names, so none that a user adds) and closes back to the main window.
class AnalysisWindowsTest {
	@TempDir
	Path dir;
	JFrame main;
	Workspace project;

	@BeforeEach
	void start() throws Exception {
		File file = Program.saveProject(dir.resolve("analysis.prj").toFile(), null);
		main = Program.start(file.getPath());
		project = MainWindow.getDocument(Program.window(main));
	}

	// Without points on its scale the project's scale opens first, over it the value table of its modules; the
	// columns are the scale's points, the rows the module tree's (its root: the project has no modules).
	@Test
	void theValueTableShowsTheProjectsModulesAndItsScale() throws Exception {
		JFrame table = open(ProjectFrameLaunchAction.class, f -> model(f) instanceof EntryTableModel);
		assertEquals(EntryTableModel.HEAD_ROWS + 1, model(table).getRowCount());
		assertEquals(2 + project.getStats().getItems().size(), model(table).getColumnCount());
		close(table);
		close(Program.await(JFrame.class, f -> f != main && root(f) == project.getStats()));
	}

	// The browser's rows are the project's pages.
	@Test
	void theBrowserShowsTheProjectsPages() throws Exception {
		JFrame browser = open(GraphicsLaunchAction.class, f -> model(f) instanceof ColumnIndex);
		assertSame(project.getPages(), model(browser).getValueAt(0, ColumnIndex.TREE_COLUMN));
		close(browser);
		close(Program.await(JFrame.class, f -> f != main && root(f) == project.getStats()));
	}

	// A column for each of the project's records, after the modules' column and the general setting's.
	@Test
	void theSettingsTableHasAColumnForEachRecord() throws Exception {
		JFrame window = open(TableWindowLaunchAction.class, f -> model(f) instanceof SettingTableModel);
		List<Record> records = project.getBuffers().getItems();
		assertEquals(records.size() + 2, model(window).getColumnCount());
		assertSame(records.get(0), ((SettingTableModel) model(window)).getRecordAt(2));
		close(window);
	}

	// The project's entries (a new project has none). Unlicensed, a new entry's editor is read-only and its save
	// adds nothing, and the window's save closes it with the project's entries as they were.
	@Test
	void theEntryListShowsTheProjectsEntries() throws Exception {
		JFrame window = open(ItemListLaunchAction.class, f -> Program.all(f, AbstractButton.class).stream()
				.anyMatch(b -> b.getAction() instanceof ListSaveAction));
		JList<?> list = Program.all(window, JList.class).get(0);
		assertEquals(project.getReader().size(), list.getModel().getSize());
		Program.press(Program.entry(window, ItemListFrame.AddAction.class));
		JDialog editor = Program.await(JDialog.class, d -> d.getOwner() == window);
		assertFalse(Program.all(editor, javax.swing.JTextField.class).get(0).isEditable());
		Program.press(Program.entry(editor, EntryEditDialog.SaveAction.class));
		assertEquals(0, list.getModel().getSize());
		Program.press(Program.entry(window, ListSaveAction.class));
		assertFalse(window.isDisplayable());
		assertEquals(0, project.getReader().size());
		Program.assertClean();
	}

	// A row for each of the project's records.
	@Test
	void theChangeReviewListsTheProjectsRecords() throws Exception {
		JFrame window = open(ChangeReviewLaunchAction.class, f -> f.getJMenuBar() == null
				&& Program.all(f, JList.class).stream().anyMatch(l -> l.getModel().getSize() > 0));
		javax.swing.ListModel<?> rows = Program.all(window, JList.class).get(0).getModel();
		List<Record> records = project.getBuffers().getItems();
		assertEquals(records.size(), rows.getSize());
		assertSame(records.get(0), ((ChangeListItem) rows.getElementAt(0)).item);
		close(window);
	}

	// The project's first document (the root of its documents), a column for each of its records.
	@Test
	void theDualPanelShowsTheProjectsDocument() throws Exception {
		JFrame window = open(DualPanelLaunchAction.class, f -> model(f) instanceof GridModel2);
		List<Record> records = project.getBuffers().getItems();
		assertEquals(GridModel2.FIXED_COLUMNS + records.size(), model(window).getColumnCount());
		close(window);
	}

	// The catalogue's items are the document's rows. The group entry folds the items that the document's function
	// leaves out (a2, B): with no row selected from the root of the tree on, with B selected B alone.
	@Test
	void theDualPanelsGroupEntryFoldsTheItemsThatTheFunctionLeavesOut() throws Exception {
		TreeItem2 a = Program.catalogueItem("A", null), a2 = Program.catalogueItem("a2", a), b = Program.catalogueItem("B", null);
		Program.catalogueItem("a1", a);
		Program.catalogueItem("a2x", a2);
		Program.catalogueItem("b1", b);
		JFrame window = open(DualPanelLaunchAction.class, f -> model(f) instanceof GridModel2);
		TreeTablePanel panel = Program.all(window, TreeTablePanel.class).get(0);
		TreeRowCollapser rows = panel.getOptions();
		Assignment function = project.getTabs().getSelected().styleFor(TreeTablePanel.peekProfile(panel));
		function.assign(a2, false);
		function.assign(b, false);
		Program.press(Program.entry(window, MainFrame2.ExpandAction.class));
		int all = rows.getRowCount(); // the root, A, a1, a2, a2x, B, b1 and the items of the class's other tests
		Program.press(Program.entry(window, MainFrame2.GroupAction.class));
		assertEquals(all - 2, rows.getRowCount());
		Program.press(Program.entry(window, MainFrame2.ExpandAction.class));
		SwingUtilities.invokeAndWait(() -> rows.setSelectionPath(new TreePath(rows.findNode(b).getPath())));
		Program.press(Program.entry(window, MainFrame2.GroupAction.class));
		assertEquals(all - 1, rows.getRowCount());
		Program.assertClean();
		close(window);
	}

	// The filter entry's dialog ticks the project's tags; its OK selects the rows of the items that carry a tag ticked.
	@Test
	void theDualPanelsFilterEntrySelectsTheItemsWithTheTagTicked() throws Exception {
		TreeItem2 a = Program.catalogueItem("A", null);
		Program.catalogueItem("B", null);
		Tag tag = new Tag(project);
		SwingUtilities.invokeAndWait(() -> project.getReader().add(tag));
		JFrame window = open(DualPanelLaunchAction.class, f -> model(f) instanceof GridModel2);
		TreeTablePanel panel = Program.all(window, TreeTablePanel.class).get(0);
		a.attach(TreeTablePanel.peekProfile(panel), new ItemSet<Tag>(project, List.of(tag)));
		SwingUtilities.invokeLater(() -> Program.entry(window, MainFrame2.FilterAction.class).doClick());
		JDialog dialog = Program.await(JDialog.class, d -> !Program.all(d, LeafTreePanel.class).isEmpty());
		JTree tags = Program.all(dialog, JTree.class).get(0);
		SwingUtilities.invokeAndWait(() -> tags.setSelectionRow(1));
		Program.answer(dialog, JOptionPane.OK_OPTION);
		SwingUtilities.invokeAndWait(() -> { });
		TreePath[] selected = panel.getOptions().getSelectionPaths();
		assertEquals(1, selected.length);
		assertSame(a, ((DefaultMutableTreeNode) selected[0].getLastPathComponent()).getUserObject());
		Program.assertClean();
		close(window);
	}

	// A tab for each of the project's records.
	@Test
	void theTabbedViewsShowTheProjectsRecords() throws Exception {
		JFrame window = open(MainFrame3LaunchAction.class, f -> !Program.all(f, DocumentView.class).isEmpty());
		JTabbedPane tabs = Program.all(window, JTabbedPane.class).get(0);
		List<Record> records = project.getBuffers().getItems();
		assertEquals(records.size(), tabs.getTabCount());
		assertEquals(records.get(1).getTitle(), tabs.getTitleAt(1));
		close(window);
	}

	// The search tree holds the project's documents.
	@Test
	void theSearchShowsTheProjectsDocuments() throws Exception {
		JFrame window = open(SearchDialogLaunchAction.class, f -> f != main && root(f) == project.getDocuments());
		close(window);
	}

	// The catalogue browser and the report entries are built only in the Pro edition (addToolItems): their actions
	// run here as those entries would. Catalogues are read from catalogue files whose tags are empty table texts, so
	// none loads; the program is given one as its loader gives it (ResourceHub.addRecent). The chooser offers it, and
	// the browser shows the project's copy of it.
	@Test
	void theCatalogueBrowserShowsTheCatalogueChosenInTheProject() throws Exception {
		Catalog catalogue = Catalog.getOrCreate("analysis-catalogue");
		catalogue.attachItem(null, new ConfigNode(catalogue, "A", NodeKind.Control));
		ResourceHub.addRecent(catalogue);
		JFrame browser = browse();
		assertSame(project.findSource(catalogue.getName()), model(browser).getValueAt(0, 0));
		assertEquals(2, model(browser).getRowCount());

		// The labels chosen for its charts are kept for the project (under its name): the next browser offers them.
		project.setName("analysis");
		JDialog labels = labels(browser);
		List<JRadioButton> choices = Program.all(labels, JRadioButton.class);
		int picked = choices.get(0).isSelected() ? 1 : 0;
		SwingUtilities.invokeAndWait(() -> choices.get(picked).setSelected(true));
		Program.answer(labels, JOptionPane.OK_OPTION);
		close(browser);
		browser = browse();
		labels = labels(browser);
		assertTrue(Program.all(labels, JRadioButton.class).get(picked).isSelected());
		Program.answer(labels, JOptionPane.CANCEL_OPTION);
		close(browser);
	}

	// A project of one record, its head, has no other record for the browser to show: the browser opens on none.
	@Test
	void theCatalogueBrowserOpensOnAProjectOfOneRecord() throws Exception {
		Catalog catalogue = Catalog.getOrCreate("analysis-catalogue");
		ResourceHub.addRecent(catalogue);
		project.getBuffers().setItems(List.of(project.getBuffers().getHead()));
		close(browse());
	}

	private JFrame browse() throws Exception {
		SwingUtilities.invokeLater(() -> new SelectionAction(Program.window(main)).actionPerformed(null));
		JDialog chooser = Program.await(JDialog.class, d -> !Program.all(d, JOptionPane.class).isEmpty());
		SwingUtilities.invokeAndWait(() -> {
			JOptionPane pane = Program.all(chooser, JOptionPane.class).get(0);
			pane.setInputValue(pane.getSelectionValues()[0]);
			pane.setValue(JOptionPane.OK_OPTION);
		});
		return Program.await(JFrame.class, f -> model(f) instanceof BrowserPanel.Rows);
	}

	/** Opens the browser's choice of chart labels. */
	private static JDialog labels(JFrame browser) throws Exception {
		Program.press(Program.entry(browser, MainWindow3.SettingsAction.class));
		return Program.await(JDialog.class, d -> !Program.all(d, JRadioButton.class).isEmpty());
	}

	// A report on a project without modules is cancelled before it asks anything (ReportBase), and a saved project
	// keeps none: the report entry ends there.
	@Test
	void theReportOfAProjectWithoutModulesEndsBeforeItAsks() throws Exception {
		List<Window> before = showing();
		Program.press(new javax.swing.JButton(new DisplayModeAction(Program.window(main), DisplayMode.ALL)));
		assertEquals(before, showing());
		Program.assertClean();
	}

	private JFrame open(Class<? extends Action> entry, Predicate<JFrame> match) throws Exception {
		Program.pressPageEntry(main, entry);
		JFrame window = Program.await(JFrame.class, f -> f != main && match.test(f));
		assertFalse(main.isShowing());
		Program.assertClean();
		return window;
	}

	// Closes the window by its close box; the project's window beneath shows again.
	private void close(JFrame window) throws Exception {
		Program.close(window);
		assertFalse(window.isDisplayable());
		assertTrue(WindowStack.getActiveWindow(project).isShowing());
		Program.assertClean();
	}

	private static List<Window> showing() {
		return List.of(Window.getWindows()).stream().filter(Window::isShowing).toList();
	}

	private static javax.swing.table.TableModel model(JFrame frame) {
		List<JTable> tables = Program.all(frame, JTable.class);
		return tables.isEmpty() ? null : tables.get(0).getModel();
	}

	private static Object root(Window window) {
		List<JTree> trees = Program.all(window, JTree.class);
		Object root = trees.isEmpty() ? null : trees.get(0).getModel().getRoot();
		return root instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) root).getUserObject() : root;
	}
}
