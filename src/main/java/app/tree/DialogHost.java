package app.tree;

import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * A NameDialog that asks for a value: Enter in its field takes the value through SubmitValueAction.
 */
class DialogHost extends NameDialog {
    DialogHost(Window owner, String title, String value) {
        super(owner, title, value);
        JTextField field = getNameField(this);
        // Drops the listeners NameDialog put on the field, so Enter submits only through
        // SubmitValueAction and not also as a name.
        for (ActionListener listener : field.getActionListeners()) {
            field.removeActionListener(listener);
        }
        field.addActionListener(new SubmitValueAction(this));
    }

    static JTextField getValueField(DialogHost dialog) {
        return getNameField(dialog);
    }

    void applyValue(String text) {
        applyName(text);
    }
}
