package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class RecordEditorTest {
	/**
	 * Depth first, this adds every component of the type under root, nested ones included, to
	 * found.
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

	// ItemEditDialog edits a record: closed unchanged it cancels at once (ConfirmDialogCloseListener); after a change
	// Cancel, or closing it without a licence to answer the prompt, leaves the record and the names as they were.
	// (Its save stops on the empty string tables that Record formats its label with.)
	@Test
	void theRecordEditorCancelsWithoutChangingTheRecord() throws Exception {
		List<Integer> results = new ArrayList<>();
		List<String> names = new ArrayList<>(List.of("baseline"));
		Record record = new Record((Workspace) null);
		// Everything runs on the event thread; each path is expected to close its dialog before
		// the call returns.
		SwingUtilities.invokeAndWait(() -> {
			// i = 0 closes unchanged, i = 1 changes and presses Cancel, i = 2 changes and closes
			// the window.
			for (int i = 0; i < 3; i++) {
				ItemEditDialog editor = new ItemEditDialog(null, names, record, results::add, null, "records");
				JDialog dialog = ItemEditDialog.getFrame(editor);
				if (i > 0) {
					find(dialog.getContentPane(), JTextArea.class, new ArrayList<>()).get(0).setText("notes");
					assertTrue(ItemEditDialog.isChanged(editor));
				}
				if (i == 1) {
					for (AbstractButton button : find(dialog.getContentPane(), AbstractButton.class, new ArrayList<>())) {
						// Only the button carrying CancelAction is clicked.
						if (button.getAction() instanceof ItemEditDialog.CancelAction) {
							button.doClick();
						}
					}
				} else {
					// Sent as the window manager would send a close, so the dialog's close
					// listener runs.
					dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
				}
				assertFalse(dialog.isDisplayable());
			}
		});
		// All three paths report the same result, 1, to the callback.
		assertEquals(List.of(1, 1, 1), results);
		assertEquals("", record.getSource());
		// The names list passed in is left as it was.
		assertEquals(List.of("baseline"), names);
	}

	// The hint of an empty field (Placeholder, as on the editor's date field) hides once the field has text.
	@Test
	void thePlaceholderShowsOnlyWhileTheFieldIsEmpty() {
		JTextField field = new JTextField();
		Placeholder hint = new Placeholder("yyyy-mm-dd", field);
		assertTrue(hint.isVisible());
		field.setText("2024-01-31");
		assertFalse(hint.isVisible());
		field.setText("");
		assertTrue(hint.isVisible());
	}
}
