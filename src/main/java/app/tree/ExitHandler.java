package app.tree;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * The window that the program shows when it cannot go on: it tells why, and closing it ends the program.
 */
class ExitHandler {
    private final JFrame frame;

    ExitHandler(String title, String message) {
        frame = new JFrame(title);
        // The frame never closes itself; ExitOnCloseListener, given this handler, handles the
        // close.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new ExitOnCloseListener(this));
        // A null message shows as an empty label.
        JLabel text = new JLabel(message == null ? "" : message);
        text.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        frame.getContentPane().add(text, BorderLayout.CENTER);
        frame.pack();
        // Packed before centring, so the centring uses the final size.
        Flags.center(frame);
        frame.setVisible(true);
    }

    static JFrame frameOf(ExitHandler handler) {
        return handler.frame;
    }
}
