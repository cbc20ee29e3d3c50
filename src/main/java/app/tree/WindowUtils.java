package app.tree;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/**
 * The program's main windows: each is registered when it is built and closed through here. A main window that
 * closes leaves its project's window stack, giving the window beneath back. When the last one closes, every other
 * window of the program goes too (the log console and the hidden frames that owned the dialogs), so that the program
 * ends.
 */
final class WindowUtils {
    private static final List<JFrame> mainWindows = new ArrayList<>();

    private WindowUtils() {
    }

    static void register(JFrame frame) {
        mainWindows.add(frame);
        ActiveWindows.register(frame);
    }

    static void close(JFrame frame) {
        if (frame == null) {
            return;
        }
        // Removing a frame that was never registered changes nothing here.
        mainWindows.remove(frame);
        ActiveWindows.remove(frame);
        WindowStack.removeFor(frame);
        WindowStack.popFor(frame);
        frame.dispose();
        // This is checked after dispose, so the closing frame no longer counts. Window.getWindows
        // lists every window the program still holds, hidden owner frames included.
        if (mainWindows.isEmpty()) {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        }
    }
}
