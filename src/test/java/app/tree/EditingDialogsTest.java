package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class EditingDialogsTest {
	/**
	 * Depth first, so matches come in component order, and get(0) is the first text field in the
	 * pane.
	 */
	private static <T extends Component> List<T> find(Container root, Class<T> type, List<T> found) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				find((Container) c, type, found);
			}
		}
		return found;
	}

	/**
	 * Clicks only the first button whose action is of the given class; if there is none, the test
	 * fails with that class.
	 */
	private static void press(Container root, Class<?> action) {
		for (AbstractButton button : find(root, AbstractButton.class, new ArrayList<>())) {
			if (action.isInstance(button.getAction())) {
				button.doClick();
				return;
			}
		}
		throw new AssertionError(action);
	}

	/**
	 * Sends the close-box event, so the window's own closing listeners run as if the user had
	 * closed it.
	 */
	private static void close(Window window) {
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
	}

	// ItemListFrame's Add and Edit open the entry editor: Cancel leaves the entry as it was and tells 1; closing it
	// after a change asks whether to save (ChoiceDialogCloseListener), and without a licence the answer is no.
	// (Its faults and its save stop on empty string tables and on the Workspace that cannot be built yet.)
	@Test
	void theEntryEditorCancelsAndAsksOnCloseAfterAChange() throws Exception {
		List<Integer> results = new ArrayList<>();
		List<String> names = new ArrayList<>(Arrays.asList("Fire", "Flood"));
		Tag entry = new Tag((Workspace) null);
		entry.update("Fire", "burns");
		// The dialogs are built and driven on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < 2; i++) {
				EntryEditDialog editor = new EntryEditDialog(null, names, entry, results::add, null, "entries");
				Container pane = EntryEditDialog.accessDialog(editor).getContentPane();
				find(pane, JTextField.class, new ArrayList<>()).get(0).setText("Wind");
				// Run 0 cancels after the change; run 1 closes the window after it, which asks and
				// is answered no.
				if (i == 0) {
					press(pane, EntryEditDialog.CancelAction.class);
				} else {
					close(EntryEditDialog.accessDialog(editor));
				}
				// Either way the dialog is disposed.
				assertFalse(EntryEditDialog.accessDialog(editor).isDisplayable());
			}
		});
		// Cancel and the refused save both tell 1.
		assertEquals(List.of(1, 1), results);
		// Neither the entry nor the list of names takes "Wind".
		assertEquals("Fire", entry.getName());
		assertEquals(List.of("Fire", "Flood"), names);
	}

	// The tree editor (TreeEditorDialog) accepts with 0 and, closed with no change, rejects with 1 at once.
	@Test
	void theTreeEditorAcceptsAndRejects() throws Exception {
		List<Integer> results = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			TreeEditorDialog accepted = new TreeEditorDialog(null, results::add, "rules", null);
			// Accept tells 0.
			press(TreeEditorDialog.getFrame(accepted).getContentPane(), AcceptAction.class);
			JFrame rejected = TreeEditorDialog.getFrame(new TreeEditorDialog(null, results::add, "rules", null));
			// Closed without a change, the editor rejects at once, without a question.
			close(rejected);
			assertFalse(rejected.isDisplayable());
		});
		assertEquals(List.of(0, 1), results);
	}

	// TagEditor edits a tag's display name in ProfileEditDialog: saving sets it and tells 0; closing after a change
	// asks (PromptDialogCloseListener) and, without a licence, cancels with 1 and keeps the name.
	@Test
	void theTagNameEditorSavesOrCancels() throws Exception {
		List<Integer> results = new ArrayList<>();
		ConfigNode tag = new ConfigNode(new Catalog((Workspace) null, "catalogue"), "asset", NodeKind.Control);
		SwingUtilities.invokeAndWait(() -> {
			ProfileEditDialog saved = new ProfileEditDialog(null, null, tag, results::add, "", null);
			Container pane = ProfileEditDialog.getFrame(saved).getContentPane();
			// The spaces around the name are trimmed before it is stored.
			find(pane, JTextField.class, new ArrayList<>()).get(0).setText(" Server ");
			// The first button of the pane is save.
			find(pane, AbstractButton.class, new ArrayList<>()).get(0).doClick();
			ProfileEditDialog closed = new ProfileEditDialog(null, null, tag, results::add, "", null);
			find(ProfileEditDialog.getFrame(closed).getContentPane(), JTextField.class, new ArrayList<>()).get(0).setText("Desk");
			// "Desk" is typed and then the window is closed, which asks; without a licence it
			// cancels.
			close(ProfileEditDialog.getFrame(closed));
			assertFalse(ProfileEditDialog.getFrame(closed).isDisplayable());
		});
		assertEquals(List.of(0, 1), results);
		// The display name is the tag's tooltip; the saved name survives and "Desk" is not kept.
		assertEquals("Server", tag.getTooltip());
	}
}
