package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Another project file that the program saved, merged into the project that the start opened. A saved project keeps
// only what a new one holds (its tag names are empty table entries): one group of modules and the default buffers.
class MergeTest {
	/**
	 * Each test gets a fresh directory, so the base and other project files of one test never meet
	 * those of another.
	 */
	@TempDir
	Path dir;

	// The page view's merge entry (built for the Pro edition only, so run as the entry would): its wizard pairs the
	// project's group with the other project's group of the same name, and the merge marks the project, saved just
	// before, changed.
	@Test
	void theMergeEntryPairsTheOtherProjectsModules() throws Exception {
		JFrame frame = Program.start(Program.saveProject(dir.resolve("base.prj").toFile(), null).getPath());
		Workspace project = MainWindow.getDocument(Program.window(frame));
		// The project is saved first so that it reports no change. The later isDirty check can
		// then only pass through the merge.
		saveUnchanged(frame, project);
		run(new MainWindow.ImportAction(Program.window(frame)), frame, Program.saveProject(dir.resolve("other.prj").toFile(), null));
		// The merge asks a question first, and it is answered OK before the wizard shows.
		Program.answer(Program.await(JDialog.class, d -> !Program.all(d, JOptionPane.class).isEmpty()), JOptionPane.OK_OPTION);
		JDialog wizard = Program.await(JDialog.class, d -> !Program.all(d, ColumnMappingTree.class).isEmpty());
		List<CheckRow> paired = new ArrayList<>();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) Program.all(wizard, ColumnMappingTree.class).get(0).getModel().getRoot();
		for (Object node : Collections.list(root.depthFirstEnumeration())) {
			Object row = ((DefaultMutableTreeNode) node).getUserObject();
			// Only the ticked radio buttons are pairings. A group's check box is not counted.
			if (row instanceof CheckRow && ((CheckRow) row).box instanceof JRadioButton && ((CheckRow) row).box.isSelected()) {
				paired.add((CheckRow) row);
			}
		}
		NodeGroup group = project.getDocuments().flatten().get(0);
		assertEquals(1, paired.size());
		assertEquals(group.getName(), paired.get(0).item.getName());
		// The paired item is the other project's group of the same name, not the project's own
		// group.
		assertFalse(project.getDocuments().flatten().contains(paired.get(0).item));
		// invokeLater is used because the button opens the members dialog, which would otherwise
		// hold this thread.
		SwingUtilities.invokeLater(Program.all(wizard, JButton.class).get(0)::doClick);
		JDialog members = Program.await(JDialog.class, d -> !Program.all(d, OptionTree.class).isEmpty());
		SwingUtilities.invokeAndWait(Program.all(members, JButton.class).get(0)::doClick);
		// The empty task runs after whatever the merge posted to the event queue, so the checks
		// below see its result.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(project.isDirty());
		Program.assertClean();
	}

	// The project menu's merge from a file (ProjectMerger.mergeProjects; it is shut while the project is read-only,
	// so run as the entry would): the other project's modules and buffers are those of the project already, so the
	// merge adds none twice; it marks the project, saved just before, changed.
	@Test
	void theProjectMergeTakesTheOtherProjectsCatalogues() throws Exception {
		JFrame frame = Program.start(Program.saveProject(dir.resolve("base.prj").toFile(), null).getPath());
		Workspace project = MainWindow.getDocument(Program.window(frame));
		saveUnchanged(frame, project);
		Action merge = Program.entry(frame, ItemNavigationAction.class).getAction();
		// The entry is shut while the project is read-only, so its action is run directly.
		assertFalse(merge.isEnabled());
		run(merge, frame, Program.saveProject(dir.resolve("other.prj").toFile(), null));
		Program.answer(Program.await(JDialog.class, d -> !Program.all(d, JOptionPane.class).isEmpty()), JOptionPane.OK_OPTION);
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(project.isDirty());
		// Both projects hold one group and the same two buffers, so a merge that added anything
		// twice would change these counts.
		assertEquals(1, project.getDocuments().flatten().size());
		assertEquals(2, project.getBuffers().getItems().size());
		Program.assertClean();
	}

	/**
	 * Saves the project by the window's file save entry, after which it holds no change: an opened project reports
	 * changes from the start, and what a saved project holds is the same in the other project, which adds none of it.
	 */
	private void saveUnchanged(JFrame frame, Workspace project) throws Exception {
		Program.press(Program.entry(frame, SaveDocumentAction.class));
		Program.choose(dir.resolve("saved.prj").toFile());
		// The save asks for passwords, and OK with none given saves without them.
		Program.answer(Program.await(JDialog.class, d -> !Program.all(d, JPasswordField.class).isEmpty()), JOptionPane.OK_OPTION);
		// The wait ends only once the save has cleared the project's change flag.
		Program.await(JFrame.class, f -> f == frame && !project.isDirty());
	}

	/** Runs the entry's action and chooses the file in the chooser that it opens. */
	private static void run(Action entry, JFrame frame, File file) throws Exception {
		// invokeLater is used because the action opens a modal file chooser; choose() waits for
		// that chooser and answers it.
		SwingUtilities.invokeLater(() -> entry.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "")));
		Program.choose(file);
	}
}
