/*
 * Builds and runs a window that edits a Workspace: a form of name, label, theme and choice fields,
 * an options table, and a toolbar of buttons that edit the description, manage table rows and
 * cancel. The constructor pushes the frame onto WindowStack and close() pops it again, telling the
 * optional close listener YES_OPTION after a successful save or NO_OPTION otherwise. Edits are
 * tracked by the changed flag, which the field document listener and the description editor set;
 * hasChanges() combines it with the theme, choice and table state. Fields reach the workspace only
 * in save(), except the description, which the description editor writes at once. Static accessors
 * let helper classes such as DocumentChangeListener2 reach the private state and actions.
 */
package app.tree;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

/**
 * The dialog for editing workspace settings.
 */
public class SettingsDialog {

    /**
     * The edited workspace, also used as the key under which the frame is pushed on and popped
     * from WindowStack.
     */
    private final Workspace settings;
    /**
     * May be null; close() then skips the notification.
     */
    private final Callback closeListener;
    private final JFrame frame;
    private JTextField nameField;
    private JTextField pathField;
    private JComboBox<SecurityLevel> themeBox;
    private JComboBox<String> choiceBox;
    private final TablePanel2 itemTable;
    private final JButton saveButton;
    /**
     * True when the workspace is not active. It is fixed at construction, disables every editor,
     * and makes save() and the description dialog write nothing.
     */
    private final boolean readOnly;
    /**
     * Set by text edits in the name and label fields and by an accepted description edit. It is
     * never reset, so it stays true even if the text is typed back to its starting value.
     */
    private boolean changed = false;
    private final String titleKey;
    /**
     * One listener instance is shared by both text fields, so edits in either field set the same
     * flag.
     */
    private final DocumentChangeListener2 documentListener;

    public SettingsDialog(Workspace settings, Callback closeListener,
                          String titleKey, GraphicsConfiguration configuration) {
        boolean bright = Flags.isBright();
        this.settings = settings;
        this.closeListener = closeListener;
        this.readOnly = !Workspace.isActive(settings);
        this.documentListener = new DocumentChangeListener2(this);

        this.titleKey = titleKey;
        frame = TextUtil.createFrame(this.titleKey, configuration);
        // The frame's close button does nothing by itself; reacting to it is left to the
        // SettingsDialogCloseListener added next.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new SettingsDialogCloseListener(this, null));

        Container container = frame.getContentPane();

        // buildForm() assigns nameField, pathField, themeBox and choiceBox, which are set nowhere
        // else, so it must run before anything reads them.
        Component form = buildForm();
        container.add(form, TextUtil.place(STRINGS[17]));

        // The table starts from the workspace's current options and is read-only whenever the
        // dialog is.
        itemTable = new TablePanel2(settings.getOptions(), ConfigLoader3.getRegistry(), readOnly);
        JScrollPane tableScroll = new JScrollPane(itemTable.getTable());
        container.add(tableScroll, TextUtil.place(STRINGS[18]));

        // This action opens the description editor rather than saving; save() is reached only
        // through triggerSave().
        SaveAction saveAction = new SaveAction(this);
        saveButton = new JButton(saveAction);
        String saveText = saveAction.getText();
        // A null or empty description leaves the button light grey only when Flags.isBright() is
        // true. With a description, or with Flags.isBright() false, the button gets the highlight
        // colour.
        if (saveText == null || saveText.length() == 0) {
            saveButton.setBackground(DocViewerDialog.lightGray);
            if (!bright) {
                saveButton.setBackground(DocViewerDialog.highlight);
            }
        } else {
            saveButton.setBackground(DocViewerDialog.highlight);
        }

        // Left to right: description button, glue, new and delete, a 10-pixel gap, move up and
        // move down, another gap, copy and paste, glue, then the tool action, a factory-made
        // button and the cancel action.
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.add(saveButton);
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(itemTable.createNewAction());
        toolbar.add(itemTable.createDeleteAction());
        toolbar.add(Box.createHorizontalStrut(10));
        toolbar.add(itemTable.createMoveUpAction());
        toolbar.add(itemTable.createMoveDownAction());
        toolbar.add(Box.createHorizontalStrut(10));
        toolbar.add(itemTable.createCopyAction());
        toolbar.add(itemTable.createPasteAction());
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(new ToolAction(this));
        toolbar.add(ButtonFactory.create(STRINGS[7]));
        toolbar.add(new HelpAction(this));

        container.add(toolbar, TextUtil.place(STRINGS[4]));

        Flags.applyTo(frame);
        // Pushed last, once the frame is fully built; close() pops the entry for the same
        // workspace.
        WindowStack.push(settings, frame);
    }

    /**
     * Build the general settings form panel.
     */
    private Component buildForm() {
        // A two-column grid: each row adds a label, then a component or a second label, and
        // nextRow() ends the row.
        TableLayoutBuilder layout = new TableLayoutBuilder(2);
        // This reads Flags.isHighContrast(), not the Flags.isBright() that the constructor uses
        // for the description button.
        boolean bright = Flags.isHighContrast();
        layout.setColumnAndRowSize(0x5, 0x2);
        layout.parseSpecs(new String[]{STRINGS[1], STRINGS[2]});

        layout.addLabel(TextUtil.translate(STRINGS[5]));
        // The first row pairs a translated label with a format string filled with the primary,
        // secondary and current names from ResourceHub.
        layout.addLabel(String.format(STRINGS[8],
                ResourceHub.getPrimaryName(),
                ResourceHub.getSecondaryName(),
                ResourceHub.getCurrentName()));
        layout.nextRow();

        // Each text field is filled before the listener is attached, so the initial text does not
        // set the changed flag.
        nameField = new JTextField(settings.getName2(), 20);
        nameField.setEditable(!readOnly);
        nameField.getDocument().addDocumentListener(documentListener);

        layout.addLabel(TextUtil.translate(STRINGS[12]));
        layout.addComponent(nameField);
        layout.nextRow();

        pathField = new JTextField(settings.getLabel(), 40);
        pathField.setEditable(!readOnly);
        pathField.getDocument().addDocumentListener(documentListener);

        layout.addLabel(TextUtil.translate(STRINGS[9]));
        layout.addComponent(pathField);
        layout.nextRow();

        // The box is built and preselected with the stored theme whether or not its row is shown,
        // so save() and hasChanges() can always read it.
        themeBox = new JComboBox<>(SecurityLevel.values());
        themeBox.setEnabled(!readOnly);
        themeBox.setSelectedItem(settings.getPreferencesEditor().getTheme());
        // The theme row is added only when this feature flag is on. When the row is hidden, save()
        // writes back the stored theme unchanged.
        if (FeatureFlags.isEnabled(STRINGS[13])) {
            layout.addLabel(TextUtil.translate(STRINGS[20]));
            layout.addComponent(themeBox);
            layout.nextRow();
        }

        // The stored choice index selects the item directly. An index of -1 clears the selection,
        // while anything below -1 or past the end of PreferencesEditor.getItems() makes
        // setSelectedIndex throw IllegalArgumentException.
        choiceBox = new JComboBox<>(PreferencesEditor.getItems());
        choiceBox.setEnabled(!readOnly);
        choiceBox.setSelectedIndex(settings.getPreferencesEditor().getChoiceIndex());
        layout.addLabel(String.format(STRINGS[10], TextUtil.translate(STRINGS[16]), TextUtil.translate(STRINGS[6])));
        layout.addComponent(choiceBox);
        layout.nextRow();

        // The two event buttons appear only outside Pro mode, and each only when its help topic
        // exists.
        if (!Display.isPro()) {
            if (HelpIndex.hasTopic(STRINGS[15])) {
                // An exception from any step in this block goes to DebugLog.unwrap(). The dialog
                // is still built, but this row is skipped from the failing step on.
                try {
                    JButton helpBtn = new JButton();
                    // The key given here is the one looked up in the workspace events just below;
                    // ButtonStateListener later repeats such a lookup through
                    // ButtonAction.getKey().
                    ButtonAction helpAction = new ButtonAction(this, STRINGS[3], helpBtn);
                    helpBtn.setAction(helpAction);
                    // With all looked-up values empty the button is light grey, unless high
                    // contrast is on. Any non-empty value gives the highlight colour, the same
                    // rule ButtonStateListener applies.
                    if (DocViewerDialog.allValuesEmpty(settings.getEvents().lookup(STRINGS[3]))) {
                        helpBtn.setBackground(DocViewerDialog.lightGray);
                        if (bright) helpBtn.setBackground(DocViewerDialog.highlight);
                    } else {
                        helpBtn.setBackground(DocViewerDialog.highlight);
                    }
                    layout.addLabel(HelpIndex.getTopic(STRINGS[3]).getTitle());
                    layout.addComponent(helpBtn);
                    layout.nextRow();
                } catch (Exception ex) {
                    DebugLog.unwrap(ex);
                }
            }

            // Same construction as the block above, for the second event key.
            if (HelpIndex.hasTopic(STRINGS[11])) {
                try {
                    JButton helpBtn = new JButton();
                    ButtonAction helpAction = new ButtonAction(this, STRINGS[19], helpBtn);
                    helpBtn.setAction(helpAction);
                    if (DocViewerDialog.allValuesEmpty(settings.getEvents().lookup(STRINGS[19]))) {
                        helpBtn.setBackground(DocViewerDialog.lightGray);
                        if (bright) helpBtn.setBackground(DocViewerDialog.highlight);
                    } else {
                        helpBtn.setBackground(DocViewerDialog.highlight);
                    }
                    layout.addLabel(HelpIndex.getTopic(STRINGS[19]).getTitle());
                    layout.addComponent(helpBtn);
                    layout.nextRow();
                } catch (Exception ex) {
                    DebugLog.unwrap(ex);
                }
            }
        }

        JPanel formPanel = layout.getPanel();
        // Leaves 20 pixels of empty space above the form and 10 on the other sides.
        formPanel.setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
        return formPanel;
    }

    /** Save settings and close. */
    private void save() {
        // A read-only dialog writes nothing and closes as if cancelled, with NO_OPTION.
        if (readOnly) {
            close(JOptionPane.NO_OPTION);
            return;
        }

        String name = nameField.getText().trim();
        // A blank or whitespace-only name reports a fault and returns with the dialog still open.
        // Nothing has been written to the workspace at this point.
        if (name.length() == 0) {
            DialogReporter.reportFault(TextUtil.translate(STRINGS[14]), settings, TextUtil.translate(STRINGS[0]));
            return;
        }

        // From here the fields are copied into the workspace one by one; the table's stopEditing()
        // is called before its data source is read.
        settings.setName(name);
        settings.setLabel(pathField.getText().trim());
        itemTable.stopEditing();
        settings.setOptions(itemTable.getDataSource());
        SecurityLevel selectedTheme = (SecurityLevel) themeBox.getSelectedItem();
        // The theme is stored by its code and the choice as its index in decimal text, so the
        // third item is written as "2".
        settings.getPreferencesEditor().setTheme(selectedTheme.getCode());
        settings.getPreferencesEditor().setChoice(String.valueOf(choiceBox.getSelectedIndex()));
        // markDirty() comes after all the writes, and then the dialog closes with YES_OPTION.
        settings.markDirty();
        close(JOptionPane.YES_OPTION);
    }

    /** Cancel and close without saving. */
    private void cancel() {
        close(JOptionPane.NO_OPTION);
    }

    /** Remove from stack and notify listener. */
    private void close(int result) {
        // The frame is popped before the listener runs, so the listener sees the stack without
        // this dialog.
        WindowStack.pop(settings);
        if (closeListener != null) {
            closeListener.onResult(result);
        }
    }

    /** Check if user made changes. */
    private boolean hasChanges() {
        // A read-only dialog never reports changes, whatever the fields show.
        if (readOnly) return false;
        // Compared with != rather than equals(), so only the identical stored theme object counts
        // as unchanged.
        if (themeBox.getSelectedItem() != settings.getPreferencesEditor().getTheme()) return true;
        // For example, a stored index 1 with index 3 selected reports a change even if no text was
        // typed.
        if (choiceBox.getSelectedIndex() != settings.getPreferencesEditor().getChoiceIndex()) return true;
        // Otherwise changes come from the changed flag or from table edits that TablePanel2
        // reports as pending.
        return changed || itemTable.hasPendingEdits();
    }

    /** Flag that a change was made. */
    private void markChanged() {
        changed = true;
    }

    // --- Accessor methods for the dialog's helper classes ---

    static JTextField getNameField(SettingsDialog dialog) {
        return dialog.nameField;
    }

    static Workspace getSettings(SettingsDialog dialog) {
        return dialog.settings;
    }

    static boolean isReadOnly(SettingsDialog dialog) {
        return dialog.readOnly;
    }

    static JFrame getFrame(SettingsDialog dialog) {
        return dialog.frame;
    }

    static JButton getSaveButton(SettingsDialog dialog) {
        return dialog.saveButton;
    }

    /**
     * The only route to save() in this class.
     */
    static void triggerSave(SettingsDialog dialog) {
        dialog.save();
    }

    static boolean checkChanges(SettingsDialog dialog) {
        return dialog.hasChanges();
    }

    static void cancelDialog(SettingsDialog dialog) {
        dialog.cancel();
    }

    static String getTitleKey(SettingsDialog dialog) {
        return dialog.titleKey;
    }

    /**
     * Called by DocumentChangeListener2 on every insert, remove or attribute change in the name or
     * path field.
     */
    static void flagChanged(SettingsDialog dialog) {
        dialog.markChanged();
    }

    static JTextField getPathField(SettingsDialog dialog) {
        return dialog.pathField;
    }

    /**
     * The notes button of the dialog: edits the project's description, and is coloured by whether the project has
     * one, as the questionnaire buttons are by their answers.
     */
    static class SaveAction extends AbstractAction {
        private final SettingsDialog owner;

        SaveAction(SettingsDialog owner) {
            this.owner = owner;
            putValue(SMALL_ICON, IconCatalog.getEditIcon());
        }

        /**
         * Reads the description from the workspace on every call, so the editor and the button
         * colour always use the latest stored value.
         */
        String getText() {
            return owner.settings.getDescription();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A 10-row, 60-column editor that wraps at word boundaries, preloaded with the current
            // description.
            JTextArea area = new JTextArea(getText(), 10, 60);
            area.setLineWrap(true);
            area.setWrapStyleWord(true);
            area.setEditable(!owner.readOnly);
            int answer = JOptionPane.showConfirmDialog(owner.frame, new JScrollPane(area), TextUtil.translate(owner.titleKey),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            // Cancelling or closing the prompt, or a read-only dialog, leaves the description
            // untouched.
            if (answer != JOptionPane.OK_OPTION || owner.readOnly) {
                return;
            }
            // The trimmed text goes straight to the workspace instead of waiting for save(). The
            // changed flag is then set so hasChanges() reports the edit.
            owner.settings.setDescription(area.getText().trim());
            owner.markChanged();
            String text = getText();
            // Unlike the constructor, this recolouring ignores the brightness flag: an empty
            // description always gives light grey here.
            owner.saveButton.setBackground(text == null || text.isEmpty() ? DocViewerDialog.lightGray : DocViewerDialog.highlight);
        }
    }

    /** Closes the dialog and drops its changes. */
    static class HelpAction extends AbstractAction {
        private final SettingsDialog owner;

        HelpAction(SettingsDialog owner) {
            this.owner = owner;
            putValue(SMALL_ICON, IconCatalog.getCancelIcon());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Closes with NO_OPTION through cancel(), so none of the writes that save() makes
            // happen.
            cancelDialog(owner);
        }
    }

    /**
     * Filled once by the static block below and read at fixed positions throughout the class. Its
     * 21 slots start as empty strings, and any slot not decoded stays empty.
     */
    private static final String[] STRINGS;

    // Decodes the string table from two encoded sources, each with its own key.
    static {
        // Decoding walks the first source in segments. The first segment length is 13, and each
        // later length is the char just after the previous segment. Every char is XORed with the
        // source key combined with a mask chosen by its position modulo 7.
        String[] d = new String[21];
        Arrays.fill(d, "");
        int k = 0;
        String s = "";
        int n = s.length();
        char c = 13;
        int j = -1;
        int key = 82;
        boolean secondSource = false;
        outer:
        for (; n > 0;) {
            j++;
            String segment = s.substring(j, j + c);
            char[] chars = segment.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0: mask = 52; break;
                    case 1: mask = 56; break;
                    case 2: mask = 89; break;
                    case 3: mask = 70; break;
                    case 4: mask = 70; break;
                    case 5: mask = 97; break;
                    default: mask = 49; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            d[k++] = new String(chars).intern();
            j += c;
            if (j < n) {
                c = s.charAt(j);
                continue;
            }
            // When the first source ends, the loop restarts on the second source with segment
            // length 9 and key 53. Reaching the end of the second source stops decoding.
            if (secondSource) {
                break outer;
            }
            secondSource = true;
            s = "";
            n = s.length();
            c = 9;
            j = -1;
            key = 53;
        }
        STRINGS = d;
    }

}
