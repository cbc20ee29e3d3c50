package app.tree;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Shows a picture in a window without a frame in the middle of the screen while the program starts: for the given
 * time, or until the picture is clicked.
 */
class SplashThread extends Thread {
    private final ImageIcon image;

    private final long millis;

    SplashThread(ImageIcon image, long millis) {
        super("splash");
        // As a daemon thread, a splash that is still waiting does not keep the program from
        // exiting.
        setDaemon(true);
        this.image = image;
        this.millis = millis;
    }

    @Override
    public void run() {
        // The frame is made here so that both queued tasks refer to it; it is filled and shown on
        // the event thread.
        JFrame frame = new JFrame();
        SwingUtilities.invokeLater(() -> {
            frame.setUndecorated(true);
            JLabel picture = new JLabel(image);
            picture.addMouseListener(new DisposeOnPressListener(this, frame));
            frame.getContentPane().add(picture);
            frame.pack();
            Flags.center(frame);
            frame.setVisible(true);
        });
        try {
            // An interrupt ends the wait early, and the frame is then closed at once.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that it can still be seen.
            Thread.currentThread().interrupt();
        }
        // Queued after the showing task, so the frame is disposed only once it has been shown.
        SwingUtilities.invokeLater(frame::dispose);
    }
}
