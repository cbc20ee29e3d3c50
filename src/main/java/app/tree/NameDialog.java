package app.tree;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * A modal dialog that asks for a name in one text field; Enter takes the name (without surrounding spaces) and closes
 * the dialog, an empty name is not taken. Closing the window takes none.
 */
class NameDialog extends JDialog {
    private final JTextField nameField;

    private String name;

    NameDialog(Window owner, String title, String name) {
        // Application-modal, so setVisible in askName blocks until the dialog is disposed.
        super(owner, title, ModalityType.APPLICATION_MODAL);
        // A null name shows as an empty field.
        nameField = new JTextField(name == null ? "" : name, 30);
        // Enter in the field fires this action.
        nameField.addActionListener(new SubmitNameAction(this));
        getContentPane().add(nameField, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(owner);
    }

    /** Shows the dialog until a name is taken or the window is closed, and gives the name taken, or null. */
    String askName() {
        setVisible(true);
        return name;
    }

    static JTextField getNameField(NameDialog dialog) {
        return dialog.nameField;
    }

    void applyName(String text) {
        // Empty text leaves the dialog open, and name keeps its earlier value.
        if (text.isEmpty()) {
            return;
        }
        name = text;
        // Disposing ends the blocking setVisible, and askName then returns name.
        dispose();
    }
}
