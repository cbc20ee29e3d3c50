package app.tree;

import javax.swing.JFrame;

/**
 * A window that FrameCloseListener closes: on closing it asks, under the window's prompt, whether to keep its
 * changes (close) or to drop them (exit).
 */
interface FrameOwner {
    String closePrompt();

    JFrame closingFrame();

    void keepAndClose();

    void dropAndClose();

    /**
     * The static methods only forward to the instance methods: close keeps the changes, exit drops
     * them.
     */
    static String getPrompt(FrameOwner owner) {
        return owner.closePrompt();
    }

    static JFrame getFrame(FrameOwner owner) {
        return owner.closingFrame();
    }

    static void close(FrameOwner owner) {
        owner.keepAndClose();
    }

    static void exit(FrameOwner owner) {
        owner.dropAndClose();
    }
}
