package app.tree;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

/**
 * Dialog for editing a record: name, date, code, tags and notes,
 * with buttons to close or save.
 */
class ItemEditDialog {

	private final String title;
	private final JDialog dialog;
	private final Callback listener;
	private final Collection<String> existingNames;
	private final Record item;
	private final String originalName;
	private final Set<Tag> selectedTags;

	private final JTextField pickerField;
	private JTextField nameField;
	private JTextField dateField;
	private final JTextField codeField;
	private final JTextArea notesArea;

	private boolean modified = false;
	private final boolean editable;
	private final DocumentDirtyListener documentListener;

	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[12];
		Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0007';
		int position = -1;
		outer: while (encodedLength > 0) {
			int key = 75;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 10;
							break;
						case 1:
							mask = 60;
							break;
						case 2:
							mask = 96;
							break;
						case 3:
							mask = 125;
							break;
						case 4:
							mask = 25;
							break;
						case 5:
							mask = 42;
							break;
						default:
							mask = 43;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(position);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(position);
							continue outer;
						}
						encoded = "";
						encodedLength = "".length();
						chunkLength = '\u0006';
						position = -1;
						break;
				}
				key = 88;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				stage = 0;
			}
		}
		strings = decoded;
	}

	/**
	 * Builds the dialog for the given item and shows it.
	 */
	ItemEditDialog(Workspace project, Collection<String> existingNames, Record item, Callback listener, Window owner, String title) {
		// setup
		this.editable = item.isEditable() == false;
		this.existingNames = existingNames;
		this.listener = listener;
		this.item = item;
		this.originalName = item.getTitle();

		// name the frame
		this.title = DialogReporter.formatDetail(title, TextUtil.translate(strings[8]));
		this.dialog = new JDialog(owner, this.title);
		this.dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.dialog.addWindowListener(new ConfirmDialogCloseListener(this, null));

        // setup document dirty listener
		this.documentListener = new DocumentDirtyListener(this);
		var content = this.dialog.getContentPane();
		var fieldsPanel = new JPanel(new GridLayoutHelper(2,2));
		content.add(new JScrollPane(fieldsPanel), TextUtil.place(strings[11]));

		// name and date fields
		buildHeaderPanels(fieldsPanel);

		// code field
		this.codeField = new JTextField(item.getSubtitle(), 30);
		this.codeField.setEditable(this.editable == false);
		this.codeField.getDocument().addDocumentListener(this.documentListener);
		fieldsPanel.add(wrapInTitledPanel(strings[2], this.codeField));

		// tag picker in readonly field
		this.selectedTags = new HashSet<>(item.getData().getItems());
		this.pickerField = new JTextField(ItemSet.describe(project, this.selectedTags), 30);
		this.pickerField.setEditable(false);
        // white background only when the item can be edited
		if (this.editable == false) {
			this.pickerField.setBackground(Color.WHITE);
		}
		this.pickerField.addMouseListener(new PickerMouseListener(this, project));
		if (Display.isStandard()) {
			fieldsPanel.add(wrapInTitledPanel(strings[0], this.pickerField));
		}

		// notes
		this.notesArea = new JTextArea(item.getSource(), 5, 70);
		this.notesArea.setLineWrap(true);
		this.notesArea.setWrapStyleWord(true);
		this.notesArea.setEditable(this.editable == false);
		this.notesArea.setDragEnabled(this.editable == false);
		this.notesArea.addMouseListener(new TextPopupListener(notesArea, this.editable));
		this.notesArea.getDocument().addDocumentListener(this.documentListener);
		fieldsPanel.add(wrapInTitledPanel(strings[5], new JScrollPane(notesArea)));

		// buttons panel
		JToolBar buttonsPanel = new JToolBar();
		buttonsPanel.setFloatable(false);
		buttonsPanel.add(Box.createHorizontalGlue());
		// save button
		buttonsPanel.add(new SaveAction(this));
		buttonsPanel.add(ButtonFactory.create(strings[10]));
		// only when the item can be edited
		if (this.editable == false) {
			buttonsPanel.add(new CancelAction(this));
		}
		content.add(buttonsPanel, TextUtil.place(strings[9]));
		// finish setup
		this.dialog.pack();
		Flags.center(this.dialog);
		this.dialog.setVisible(true);
	}

	/**
	 * Creates the header panel of the form with the name and date fields.
	 */
	private void buildHeaderPanels(JPanel fieldsPanel) {
		JPanel headerPanel = new JPanel();
		headerPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);

		// name field
		this.nameField = new JTextField(this.originalName, 20);
		this.nameField.setEditable(this.editable == false);
		this.nameField.getDocument().addDocumentListener(this.documentListener);
		headerPanel.add(wrapInTitledPanel(strings[7], this.nameField));

		// date field
		this.dateField = new JTextField(20);
		// hint text for the date field
		new Placeholder(TextUtil.defaultMessage(), this.dateField);
		try {
			this.dateField.setText(this.item.getDate().format(TextUtil.dateFormat));
		} catch (Exception ex) {
			// field stays empty when the date cannot be formatted
		}

		this.dateField.setEditable(this.editable == false);
		headerPanel.add(wrapInTitledPanel(strings[1], this.dateField));
		fieldsPanel.add(headerPanel);
	}

	/**
	 * Wraps a component in a titled panel.
	 */
	private JComponent wrapInTitledPanel(String title, JComponent component) {
		var panel = new JPanel();
		panel.add(component);
		panel.setBorder(new TitledBorder(localize(title)));
		panel.setMaximumSize(panel.getPreferredSize());
		panel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		return panel;
	}

    // ======================= save =================================
	/**
	 * Validates input and saves changes to the item.
	 * Shows error dialogs if validation fails.
	 */
	private void save() {
		// just close if the item cannot be edited
		if (this.editable == true) {
			this.dialog.dispose();
			if (this.listener != null) {
				this.listener.onResult(1);
			}
			return;
		}

		try {
			var item = this.nameField.getText().trim();
			if (item.isEmpty()) {
	            // required field
	            DialogReporter.reportFault(this.dialog, this.title, this.localize(ItemEditDialog.strings[6]));
				return;
			}
			if (!item.equals(this.originalName) && this.existingNames.contains(item)) {
	            // exists
	            DialogReporter.reportFault(this.dialog, this.title, TextUtil.format(strings[4], item));
				return;
			}
			// the date is parsed from the field's text
			if (this.dateField != null) {
				try {
					this.item.setDate(this.dateField.getText());
				} catch (DateTimeParseException oe) {
					DialogReporter.reportFault(this.dialog, TextUtil.format(strings[3], ""), TextUtil.defaultMessage());
					return;
				}
			}
			// update the list of names by removing the original name and adding the new name
			if (this.originalName != null) {
				this.existingNames.remove(this.originalName);
			}
			this.existingNames.add(item);
			this.item.update(item, this.codeField.getText().trim());
			// add the text area contents to the item
			this.item.setSource(this.notesArea.getText().trim());
			// add the select tags to the item
			this.item.setFilters(this.selectedTags);
		} catch (Exception ex) {
			DialogReporter.reportError(this.title, ex);
		}
		// finish
		this.dialog.dispose();
		if (listener != null) {
			this.listener.onResult(0);
		}
	}

	// ========================= cancel ================================
	/**
	 * Cancels editing and closes the dialog.
	 */
	private void cancel() {
		this.dialog.dispose();
		if (this.listener != null) {
			this.listener.onResult(1);
		}
	}

	private String localize(String str) {
		return TextUtil.translate(str);
	}

	/**
	 * Returns true if the item can be edited and a field or the tag selection has changed.
	 */
	private boolean isDirty() {
        // nothing can change when the item cannot be edited
		if (this.editable == true) {
			return false;
		}
        // a text field has changed
		if (modified) {
			return true;
        }
        // compare the tag selection with the item's tags
		if (!selectedTags.equals(item.getData().getItems())) {
			return true;
        }
		return false;
	}

	/**
	 * Marks the dialog as modified - called when any field changes.
	 */
	void markModified() {
		this.modified = true;
	}

	// accessors of the dialog's close listener and picker

	static boolean isChanged(ItemEditDialog owner) {
		return owner.isDirty();
	}

	static void dismissFrom(ItemEditDialog owner) {
		owner.cancel();
	}

	static void finishEditing(ItemEditDialog owner) {
		owner.save();
	}

	static String getTitle(ItemEditDialog owner) {
		return owner.title;
	}

	static JDialog getFrame(ItemEditDialog owner) {
		return owner.dialog;
	}

	static boolean isReadOnly(ItemEditDialog owner) {
		return owner.editable;
	}

	static Set<Tag> getSelectedTags(ItemEditDialog owner) {
		return owner.selectedTags;
	}

	static JTextField getPickerField(ItemEditDialog owner) {
		return owner.pickerField;
	}

	/** Keeps the record as edited. */
	static class SaveAction extends AbstractAction {
		private final ItemEditDialog owner;

		SaveAction(ItemEditDialog owner) {
			this.owner = owner;
			putValue(SMALL_ICON, IconCatalog.getOkIcon());
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			owner.save();
		}
	}

	/** Leaves the record as it was. */
	static class CancelAction extends AbstractAction {
		private final ItemEditDialog owner;

		CancelAction(ItemEditDialog owner) {
			this.owner = owner;
			putValue(SMALL_ICON, IconCatalog.getCancelIcon());
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			owner.cancel();
		}
	}
}
