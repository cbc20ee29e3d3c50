package app.tree;

import java.awt.GraphicsConfiguration;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Edits the display name of a catalogue tag that sits under a parent tag. The dialog is shown when it is made; the
 * callback is told 0 when the change was accepted and 1 when it was cancelled.
 */
public class ProfileEditDialog {
    public ProfileEditDialog(ScoreEvaluator2 host, ConfigNode parent, ConfigNode tag, Callback callback, String title,
            GraphicsConfiguration gc) {
        JTextField nameField = new JTextField(tag.getTooltip(), 30);
        String caption = title == null || title.isEmpty() ? tag.getKey() : title;
        int answer = JOptionPane.showConfirmDialog(TextUtil.getFrame(gc), nameField, caption,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (answer == JOptionPane.OK_OPTION) {
            tag.setLabel(nameField.getText().trim());
            callback.onResult(0);
        } else {
            callback.onResult(1);
        }
    }
}
