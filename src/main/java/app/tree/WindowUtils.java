package app.tree;

import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/**
 * The program's main windows: each is registered when it is built and closed through here. When the last one
 * closes, the hidden frames that owned the dialogs go too, so that the program ends.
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
        mainWindows.remove(frame);
        ActiveWindows.remove(frame);
        frame.dispose();
        if (mainWindows.isEmpty()) {
            for (Window window : Frame.getFrames()) {
                if (!window.isVisible()) {
                    window.dispose();
                }
            }
        }
    }
}
