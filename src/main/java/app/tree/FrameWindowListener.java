package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** The close box of the module link editor (MainFrame): asks whether the changes of the links are kept. */
class FrameWindowListener extends WindowAdapter {
    final MainFrame owner;

    private FrameWindowListener(MainFrame frame) {
        owner = frame;
    }

    /**
     * The token only limits who may call this constructor; it is not kept.
     */
    FrameWindowListener(MainFrame frame, ConstructorToken token) {
        this(frame);
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Without changes it closes at once, with no prompt.
        if (!MainFrame.callCanUndo(owner)) {
            MainFrame.callUndoAllAndClose(owner);
            return;
        }
        // Answer 0 keeps the changes, 1 undoes them; any other answer leaves the window open.
        int choice = DialogReporter.askChoice(MainFrame.getTitleOf(owner), MainFrame.getFrame(owner).getGraphicsConfiguration());
        if (choice == 0) {
            // Disposing without undoing leaves the changed links in place.
            MainFrame.callDispose(owner);
        } else if (choice == 1) {
            MainFrame.callUndoAllAndClose(owner);
        }
    }
}
