/*
 * Handles a close request on the owner's frame by asking the user, with the owner's prompt on the
 * frame's screen. Answer 0 closes, answer 1 exits, and any other answer does nothing.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FrameCloseListener extends WindowAdapter {
    final FrameOwner owner;

    private FrameCloseListener(FrameOwner owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        int[] flags = AccessManager.getFlags();
        int choice = DialogReporter.askChoice(FrameOwner.getPrompt(this.owner), FrameOwner.getFrame(this.owner).getGraphicsConfiguration());
        if(choice == 0) {
            FrameOwner.close(this.owner);
            if(flags == null) {
                return;
            }
        }

        if(choice == 1) {
            FrameOwner.exit(this.owner);
        }

    }

    /**
     * The second parameter only selects this constructor and is ignored.
     */
    FrameCloseListener(FrameOwner owner, AccessMarkerFour marker) {
        this(owner);
    }
}
