/*
 * Edits a page's name, category, linked tags and settings in a frame of its own, keeping the tag
 * choice in a set of its own and the settings in a SettingsBlock built from the page's, so the
 * page only changes on save. The click listeners on the summary and settings fields reach the form
 * through its static accessors, which expose its fields, selection and settings and let them swap
 * in new settings or set the unsaved flag. Save checks the name, writes each edit into the page,
 * marks the workspace dirty and answers 0; cancel disposes the frame and answers 1.
 */
package app.tree;

import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

/**
 * The editor of a page's properties (the pages editor's new, merged and edited pages): its name and category, the
 * tags it links to (a click on their field picks them in an EditDialog) and its settings (a double click on their
 * field edits them in a table of the settings its tags offer). Save keeps them in the page and tells the caller 0;
 * cancel leaves the page as it was and tells it 1.
 */
public class LoginForm
{
	private final ModuleNode item;
	private final Callback listener;
	private final Workspace workspace;
	private final String title;
	private final boolean readOnly;
	private final JFrame frame;
	private final JPanel panel;
	private final JTextField nameField;
	private final JTextField categoryField;
	private final JTextField summaryField;
	private final JTextField keysField;
	/**
	 * The tags picked so far, a copy of the page's; the page's item set is only replaced on save.
	 */
	private final Set<Tag> selection;
	/**
	 * Not final, as setDataSource swaps in a new block from the settings editor.
	 */
	private SettingsBlock settings;
	/**
	 * Set through setUnsaved; makes hasChanges report a change even when the three compared values
	 * match the page.
	 */
	private boolean unsaved;

	public LoginForm(ModuleNode item, Callback listener, String title, GraphicsConfiguration gc)
	{
		this.item = item;
		this.listener = listener;
		this.workspace = item.project;
		this.title = title;
		this.readOnly = !item.canEdit();
		this.selection = new HashSet<Tag>(item.getItemSet().getItems());
		this.settings = new SettingsBlock(item.getSettings());

		frame = TextUtil.createFrame(title, gc);
		// A click on the window's close button goes to LoginFormCloseListener instead of disposing
		// the frame at once.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new LoginFormCloseListener(this, null));

		// Four rows, filled in the order of the field calls below: name, category, tag summary,
		// settings; the panel must exist before the first call adds to it.
		panel = new JPanel(new GridLayout(4, 1));
		nameField = field(item.getName());
		categoryField = field(item.getCategory());
		summaryField = field(ItemSet.describe(workspace, selection));
		summaryField.setEditable(false);
		summaryField.addMouseListener(new SelectionMouseListener2(this));
		// Starts empty; applyKeys fills it from the settings.
		keysField = field(null);
		keysField.setEditable(false);
		keysField.addMouseListener(new DoubleClickListener(this, null));
		applyKeys(keysField, settings);
		// The summary and settings fields take no typing but are edited by mouse, so they get the
		// white of an editable field only while the form can edit.
		if (!readOnly)
		{
			summaryField.setBackground(Color.WHITE);
			keysField.setBackground(Color.WHITE);
		}
		frame.getContentPane().add(panel, "Center");

		JToolBar footer = new JToolBar();
		footer.setFloatable(false);
		footer.add(new ResultDialog(this));
		footer.add(Box.createHorizontalGlue());
		footer.add(new FormAction(this, true));
		footer.add(new FormAction(this, false));
		frame.getContentPane().add(footer, "South");
		frame.pack();
		Flags.place(frame);
		frame.setVisible(true);
	}

	private JTextField field(String text)
	{
		// A null text, as for the settings field, gives an empty field.
		JTextField field = new JTextField(text, 30);
		field.setEditable(!readOnly);
		field.setBorder(BorderFactory.createEtchedBorder());
		panel.add(field);
		return field;
	}

	// Shows the settings that are set, as name=value, separated by commas.
	private static void showKeys(JTextField field, SettingsBlock settings)
	{
		StringBuilder text = new StringBuilder();
		for (HeaderField entry : settings.getEntries())
		{
			// Blank settings are left out: values a=1, b="" and c=2 show as "a=1, c=2".
			if (entry.getValue() != null && !entry.getValue().isEmpty())
			{
				text.append(text.length() > 0 ? ", " : "").append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		field.setText(text.toString());
	}

	private boolean hasChanges()
	{
		if (readOnly)
		{
			return false;
		}
		// A null category compares as "", so an untouched empty category field counts as
		// unchanged.
		return unsaved || !nameField.getText().trim().equals(String.valueOf(item.getName()))
				|| !categoryField.getText().trim().equals(item.getCategory() == null ? "" : item.getCategory())
				|| !selection.equals(item.getItemSet().getItems());
	}

	// Keeps the edits once the name is given and no other page has it.
	private void save()
	{
		if (!readOnly)
		{
			String name = nameField.getText().trim();
			ModuleNode other = workspace.getPages().findItem(name);
			// Keeping the page's own name passes, since the page found is the item itself; an
			// empty name or one held by another page is reported and the frame stays open.
			if (name.isEmpty() || other != null && other != item)
			{
				DialogReporter.reportFault(frame, title, name);
				return;
			}
			item.rename(name);
			String category = categoryField.getText().trim();
			// An emptied category is stored as null.
			item.setCategory(category.isEmpty() ? null : category);
			item.setItems(selection);
			item.setSettings(settings);
			workspace.markDirty();
		}
		// Also reached for a read-only page, which is closed with 0 without any write.
		close(JOptionPane.OK_OPTION);
	}

	private void close(int result)
	{
		// The frame is disposed before the callback hears the result, which may be skipped when no
		// listener was given.
		frame.dispose();
		if (listener != null)
		{
			listener.onResult(result);
		}
	}

	/**
	 * Static accessors for the package's listeners and actions; some pairs return the same field,
	 * such as getUserField and getFilterField, both the name field.
	 */
	static ModuleNode getTagSource(LoginForm form) { return form.item; }
	static ModuleNode getSettings(LoginForm form) { return form.item; }
	static SettingsBlock getSourceData(LoginForm form) { return form.settings; }
	static void setDataSource(LoginForm form, SettingsBlock settings) { form.settings = settings; }
	static boolean getLabels(LoginForm form) { return form.readOnly; }
	static boolean isReadOnly(LoginForm form) { return form.readOnly; }
	static JTextField getUserField(LoginForm form) { return form.nameField; }
	static JTextField getFilterField(LoginForm form) { return form.nameField; }
	static JTextField getPasswordField(LoginForm form) { return form.categoryField; }
	static JTextField getSummaryField(LoginForm form) { return form.summaryField; }
	static JTextField getKeyLabels(LoginForm form) { return form.keysField; }
	static void applyKeys(LoginForm form, JTextField field, SettingsBlock settings) { showKeys(field, settings); }
	static void applyKeys(JTextField field, SettingsBlock settings) { showKeys(field, settings); }
	static void setUnsaved(LoginForm form, boolean unsaved) { form.unsaved = unsaved; }
	static Set<Tag> getSelection(LoginForm form) { return form.selection; }
	static Workspace getWorkspace(LoginForm form) { return form.workspace; }
	static JPanel getPanel(LoginForm form) { return form.panel; }
	static JFrame getFrame(LoginForm form) { return form.frame; }
	static String getTitle(LoginForm form) { return form.title; }
	static boolean isFilled(LoginForm form) { return form.hasChanges(); }
	static void submit(LoginForm form) { form.save(); }
	static void cancel(LoginForm form) { form.close(JOptionPane.NO_OPTION); }

	/** Save (keeps the edits) or cancel (drops them). */
	static class FormAction extends AbstractAction
	{
		private final LoginForm owner;
		private final boolean save;

		FormAction(LoginForm owner, boolean save)
		{
			this.owner = owner;
			this.save = save;
			TextUtil.setActionName(this, save ? "Save" : "Cancel");
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (save)
			{
				submit(owner);
			}
			else
			{
				cancel(owner);
			}
		}
	}
}
