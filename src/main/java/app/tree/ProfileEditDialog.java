/*
 * Builds and shows a frame with a text field that starts with the tag's tooltip and buttons
 * labelled with the look and feel's OK and Cancel texts. OK stores the trimmed text as the tag's
 * label, and either button disposes the frame before telling the callback. Any edit to the field
 * marks the dialog dirty, and the static accessors let the close listener read that flag and
 * finish the dialog through the same save or cancel path as the buttons.
 */
package app.tree;

import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Edits the display name of a catalogue tag that sits under a parent tag, in a window that is shown when it is made.
 * The callback is told 0 when the change was saved and 1 when it was cancelled; closing the window with a change
 * asks which (PromptDialogCloseListener).
 */
public class ProfileEditDialog {
    private final ConfigNode tag;
    private final Callback callback;
    private final String title;
    private final JFrame frame;
    private final JTextField nameField;
    private boolean dirty;

    public ProfileEditDialog(ScoreEvaluator2 host, ConfigNode parent, ConfigNode tag, Callback callback, String title,
            GraphicsConfiguration gc) {
        this.tag = tag;
        this.callback = callback;
        this.title = title == null || title.isEmpty() ? tag.getKey() : title;
        frame = TextUtil.createFrame(this.title, gc);
        // Close attempts are left to the window listener, since the default close operation would
        // otherwise close the frame before it can act.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new PromptDialogCloseListener(this, null));
        nameField = new JTextField(tag.getTooltip(), 30);
        // Added after the field gets its starting text, so that text does not count as an edit;
        // nothing ever clears the flag, so typing and then undoing still counts as a change.
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                dirty = true;
            }

            public void removeUpdate(DocumentEvent e) {
                dirty = true;
            }

            public void changedUpdate(DocumentEvent e) {
                dirty = true;
            }
        });
        JButton save = new JButton(UIManager.getString("OptionPane.okButtonText"));
        save.addActionListener(e -> save());
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancel.addActionListener(e -> cancel());
        JPanel buttons = new JPanel();
        buttons.add(save);
        buttons.add(cancel);
        frame.getContentPane().add(nameField, BorderLayout.CENTER);
        frame.getContentPane().add(buttons, BorderLayout.SOUTH);
        frame.pack();
        Flags.center(frame);
        frame.setVisible(true);
    }

    /**
     * The label is set before the callback hears 0, so the callback already sees the new name.
     */
    private void save() {
        tag.setLabel(nameField.getText().trim());
        frame.dispose();
        callback.onResult(0);
    }

    private void cancel() {
        frame.dispose();
        callback.onResult(1);
    }

    /**
     * Static accessors let other classes of the package read the state and finish the dialog
     * without reaching its private members.
     */
    static boolean isDirty(ProfileEditDialog dialog) {
        return dialog.dirty;
    }

    static void saveChanges(ProfileEditDialog dialog) {
        dialog.save();
    }

    static void cancelChanges(ProfileEditDialog dialog) {
        dialog.cancel();
    }

    static String getTitle(ProfileEditDialog dialog) {
        return dialog.title;
    }

    static JFrame getFrame(ProfileEditDialog dialog) {
        return dialog.frame;
    }
}
