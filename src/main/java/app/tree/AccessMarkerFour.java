package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Lets the log console build a new window for the next message once its window has been closed. A null of this type
 * also picks the FrameCloseListener constructor that its owners call.
 */
class AccessMarkerFour extends WindowAdapter {

    @Override
    public void windowClosed(WindowEvent e) {
        // Once the frame is cleared, the console builds a new window for the next message.
        LogConsole.setFrame(null);
    }
}
