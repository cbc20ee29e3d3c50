package app.tree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * A window that puts a request to the user: showDialog() waits for OK or Cancel on a component and
 * answers with the JOptionPane option chosen (-1 when the window is closed); send() shows a text to read.
 */
public class RequestSender {
    private final JDialog frame;
    /**
     * The answer stays CLOSED_OPTION (-1) unless a button or a close listener sets it, so closing
     * the window answers -1.
     */
    private int result = JOptionPane.CLOSED_OPTION;

    public RequestSender(String title, Component content, GraphicsConfiguration gc) {
        this(title, content, gc, true);
    }

    public RequestSender(String title, String text, GraphicsConfiguration gc) {
        this(title, new JScrollPane(readOnly(text)), gc, false);
    }

    private RequestSender(String title, Component content, GraphicsConfiguration gc, boolean editor) {
        // Only the editor is modal: showDialog then blocks until a button disposes the window,
        // while the text viewer lets send() return at once.
        frame = new JDialog((Frame) null, title, editor, gc);
        // Closing is left to the close listeners, which reach the window and the answer through
        // getFrame and setResult.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(editor ? new EditorFrameCloseListener(this) : new ViewerFrameCloseListener(this));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(button(UIManager.getString("OptionPane.okButtonText"), JOptionPane.OK_OPTION));
        // The text viewer gets only OK; the editor gets OK and Cancel.
        if (editor) {
            buttons.add(button(UIManager.getString("OptionPane.cancelButtonText"), JOptionPane.CANCEL_OPTION));
        }
        frame.getContentPane().add(content, BorderLayout.CENTER);
        frame.getContentPane().add(buttons, BorderLayout.SOUTH);
        frame.pack();
        // A null component centres the window on the screen.
        frame.setLocationRelativeTo(null);
    }

    private static JTextArea readOnly(String text) {
        JTextArea area = new JTextArea(text, 20, 60);
        area.setEditable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        return area;
    }

    private JButton button(String label, int answer) {
        JButton button = new JButton(label);
        button.addActionListener(e -> {
            // The answer is set before dispose, because dispose ends the wait in showDialog, which
            // then reads it.
            result = answer;
            frame.dispose();
        });
        return button;
    }

    /** Shows the window modally and returns the option the user chose. */
    public int showDialog() {
        frame.setVisible(true);
        return result;
    }

    /** Shows the text without waiting for the user. */
    public void send() {
        frame.setVisible(true);
    }

    static JDialog getFrame(RequestSender sender) {
        return sender.frame;
    }

    static void setResult(RequestSender sender, int result) {
        sender.result = result;
    }
}
