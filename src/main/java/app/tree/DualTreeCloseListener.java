/*
 * Handles a close request on the dual-tree window. With no pending changes it confirms the window
 * at once. Otherwise it asks the user, using the window's title and screen: answer 0 cancels the
 * window, answer 1 confirms it, and any other answer does nothing.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DualTreeCloseListener extends WindowAdapter {
    final DualTreeWindow window;

    private DualTreeCloseListener(DualTreeWindow window) {
        this.window = window;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        int flag = NodeGroup.getGlobalFlag();
        if(!DualTreeWindow.hasPendingChanges(this.window)) {
            DualTreeWindow.confirmWindow(this.window);
        } else {
            int choice = DialogReporter.askChoice(DualTreeWindow.getTitle(this.window), DualTreeWindow.getFrame(this.window).getGraphicsConfiguration());
            if(choice == 0) {
                DualTreeWindow.cancelWindow(this.window);
                if(flag != 0) {
                    return;
                }
            }

            if(choice == 1) {
                DualTreeWindow.confirmWindow(this.window);
            }
        }

    }

    /**
     * The second parameter only selects this constructor and is ignored.
     */
    DualTreeCloseListener(DualTreeWindow window, KnTooltipTree marker) {
        this(window);
    }
}
