package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.Window;

import javax.swing.JButton;

/** The button of a tool bar that closes the window that holds it. */
class CloseButton extends JButton implements ActionListener {
    private final Window window;

    CloseButton(Window window) {
        super("X");
        this.window = window;
        addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Hidden, not disposed, so the window can be shown again as it was.
        window.setVisible(false);
    }
}
