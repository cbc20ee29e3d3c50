package app.tree;

import java.awt.Component;

/** The window that reports of finished database jobs are shown over. */
final class StatusView {
    private StatusView() {
    }

    static Component describe() {
        // This is whichever window is active at the time of the call.
        return WindowStack.getActiveWindow(null);
    }
}
