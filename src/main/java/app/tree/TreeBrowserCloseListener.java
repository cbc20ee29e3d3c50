/*
 * Handles a close request on the tree browser. With no unsaved changes it exits the window at
 * once. Otherwise it asks the user with the browser's title: answer 0 closes the window, answer 1
 * exits it, and any other answer does nothing.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TreeBrowserCloseListener extends WindowAdapter {
    final TreeBrowser browser;

    private TreeBrowserCloseListener(TreeBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        int flag = NodeGroup.getGlobalFlag();
        if(!TreeBrowser.hasUnsavedChangesFor(this.browser)) {
            TreeBrowser.exitWindowFor(this.browser);
        } else {
            int choice = DialogReporter.askChoice(TreeBrowser.getTitle(this.browser), TreeBrowser.getFrame(this.browser).getGraphicsConfiguration());
            if(choice == 0) {
                TreeBrowser.closeWindowFor(this.browser);
                if(flag != 0) {
                    return;
                }
            }

            if(choice == 1) {
                TreeBrowser.exitWindowFor(this.browser);
            }
        }

    }

    /**
     * The second parameter only selects this constructor and is ignored.
     */
    TreeBrowserCloseListener(TreeBrowser browser, KlTooltipTree marker) {
        this(browser);
    }
}
